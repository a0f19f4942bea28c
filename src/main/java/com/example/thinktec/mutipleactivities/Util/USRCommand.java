package com.example.thinktec.mutipleactivities.Util;

/**
 * Commands for the serial-to-network converter itself, as opposed to the sensor behind it.
 */
public class USRCommand {
    private static final int IAC = 0xFF;
    private static final int SB = 0xFA;
    private static final int SE = 0xF0;
    private static final int COM_PORT_OPTION = 44;
    private static final int SET_BAUDRATE = 1;

    /**
     * RFC 2217 SET-BAUDRATE: IAC SB COM-PORT-OPTION SET-BAUDRATE, the rate as four bytes in
     * network order, IAC SE.
     */
    public static byte[] makeRFC2217(int baud) {
        return new byte[]{(byte) IAC, (byte) SB, COM_PORT_OPTION, SET_BAUDRATE,
                (byte) (baud >> 24), (byte) (baud >> 16), (byte) (baud >> 8), (byte) baud,
                (byte) IAC, (byte) SE};
    }
}
