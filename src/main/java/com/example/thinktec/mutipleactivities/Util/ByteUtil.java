package com.example.thinktec.mutipleactivities.Util;

/**
 * Decoding of the sensor's hex text. Multi-byte values are big-endian, as the sensor sends them.
 */
public class ByteUtil {

    /**
     * Each pair of hex chars becomes one byte. A char that is not a hex digit counts as 0.
     */
    public static byte[] parseAsciiToHex(char[] chars) {
        byte[] data = new byte[chars.length / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (hexValue(chars[2 * i]) * 16 + hexValue(chars[2 * i + 1]));
        }
        return data;
    }

    /**
     * The signed big-endian value of length bytes from offset.
     */
    public static int getIntegerFormIByteArray(byte[] data, int offset, int length) {
        int value = data[offset];
        for (int i = 1; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * The unsigned big-endian value of length bytes from offset.
     */
    public static int getIntegerFormUByteArray(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    private static int hexValue(char c) {
        int value = Character.digit(c, 16);
        return value < 0 ? 0 : value;
    }
}
