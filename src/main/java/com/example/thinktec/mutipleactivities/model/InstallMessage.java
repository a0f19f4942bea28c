package com.example.thinktec.mutipleactivities.model;

/**
 * Values read from the sensor during parameter work. oilBoxHeight carries the last value read
 * from address 021, the oil box height in tenths of a millimetre.
 */
public class InstallMessage {
    private String oilBoxHeight;
    private String height;
    private String echo;

    public void setOilBoxHeight(String oilBoxHeight) {
        this.oilBoxHeight = oilBoxHeight;
    }

    public int getOilBoxHeight() {
        return Integer.valueOf(oilBoxHeight);
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setEcho(String echo) {
        this.echo = echo;
    }
}
