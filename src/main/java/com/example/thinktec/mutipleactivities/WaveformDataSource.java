package com.example.thinktec.mutipleactivities;

import java.util.Arrays;
import java.util.Observable;

/**
 * The three traces the plots show, series 1 to 3. setData keeps a copy of each trace, and the
 * thread that runs this tells the observers whenever a trace has changed.
 */
class WaveformDataSource extends Observable implements Runnable {
    private static final int NOTIFY_PERIOD = 100;

    private final byte[][] series = {new byte[0], new byte[0], new byte[0]};
    private volatile boolean keepRunning;

    /**
     * The trace of series (1 to 3) becomes the first len bytes of data.
     */
    void setData(byte[] data, int len, int series) {
        this.series[series - 1] = Arrays.copyOf(data, len);
        setChanged();
    }

    int getItemCount(int series) {
        return this.series[series - 1].length;
    }

    /**
     * The sample as the unsigned byte the sensor sent.
     */
    int getY(int series, int index) {
        return this.series[series - 1][index] & 0xFF;
    }

    void stopThread() {
        keepRunning = false;
    }

    @Override
    public void run() {
        keepRunning = true;
        try {
            while (keepRunning) {
                Thread.sleep(NOTIFY_PERIOD);
                notifyObservers();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
