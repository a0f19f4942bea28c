/*
 * Adapts one series of a WaveformDataSource to androidplot's XYSeries, so a plot reads size and y
 * values from the source's current copy on every call, with x simply the sample index.
 */
package com.example.thinktec.mutipleactivities;

import com.androidplot.xy.XYSeries;

/**
 * One series of a WaveformDataSource as a plot series: x is the sample index.
 */
class WaveformDynamicSeries implements XYSeries {
    private WaveformDataSource dataSource;
    private String title;
    /**
     * 1 to 3, passed unchanged to the data source, which subtracts one to pick its trace.
     */
    private int series;

    WaveformDynamicSeries(WaveformDataSource dataSource, String title, int series) {
        this.dataSource = dataSource;
        this.title = title;
        this.series = series;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int size() {
        return dataSource.getItemCount(series);
    }

    @Override
    public Number getX(int index) {
        return index;
    }

    @Override
    public Number getY(int index) {
        return dataSource.getY(series, index);
    }
}
