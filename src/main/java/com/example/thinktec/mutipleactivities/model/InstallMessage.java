package com.example.thinktec.mutipleactivities.model;

/**
 * Values read from the sensor during parameter work. protocolWareVision carries the last value
 * read from address 021, the oil box height in tenths of a millimetre.
 */
public class InstallMessage {
    private String protocolWareVision;
    private String height;
    private String echo;

    public void setprotocolWareVision(String protocolWareVision) {
        this.protocolWareVision = protocolWareVision;
    }

    public int getprotocolWareVision() {
        return Integer.valueOf(protocolWareVision);
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setEcho(String echo) {
        this.echo = echo;
    }
}
