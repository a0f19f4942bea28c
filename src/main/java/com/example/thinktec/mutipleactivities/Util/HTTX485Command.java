package com.example.thinktec.mutipleactivities.Util;

/**
 * The vehicle terminal's 485 queries for the sensor's reading, one builder per protocol, each
 * from the sensor's address. Modbus is Modbus RTU. Each other protocol is a plain binary frame
 * told apart by its head byte: head, address, READ, checksum (the low byte of the sum of the
 * bytes before it). Its reply is head, address, READ, data length, data (the reading, two bytes,
 * big-endian) and the checksum over all before it.
 */
public class HTTX485Command {
    static final int READ = 0x52;
    static final int SHKH = 0xA1;
    static final int CN = 0xA2;
    static final int DAYH = 0xA3;
    static final int KWCS = 0xA4;
    static final int YTZG = 0xA5;
    static final int CQSY = 0xA6;
    static final int XH = 0xA7;
    static final int CHECK = 0xA8;
    static final int XR = 0xA9;
    static final int NC = 0xAA;
    static final int YRD = 0xAB;
    static final int SZYX = 0xAC;
    static final int HZLY = 0xAD;
    static final int GZWB = 0xAE;
    static final int F3 = 0xAF;

    // SHKH (type 39): head 0xA1
    public static byte[] SHKHProtocol(int address) {
        return frame(SHKH, address);
    }

    // Modbus RTU: read holding register 0, one register, CRC-16 low byte first
    public static byte[] MODBUSProtocol(int address) {
        byte[] query = {(byte) address, 0x03, 0x00, 0x00, 0x00, 0x01, 0, 0};
        int crc = crc16(query, 6);
        query[6] = (byte) crc;
        query[7] = (byte) (crc >> 8);
        return query;
    }

    // CN (type 56): head 0xA2
    public static byte[] CNProtocol(int address) {
        return frame(CN, address);
    }

    // DAYH (type 45): head 0xA3
    public static byte[] DAYHProtocol(int address) {
        return frame(DAYH, address);
    }

    // KWCS (type 54): head 0xA4
    public static byte[] KWCSProtocol(int address) {
        return frame(KWCS, address);
    }

    // YTZG (type 64): head 0xA5
    public static byte[] YTZGProtocol(int address) {
        return frame(YTZG, address);
    }

    // CQSY (types 11, 21, 29, 30, 36, 47, 49): head 0xA6
    public static byte[] CQSYProtocol(int address) {
        return frame(CQSY, address);
    }

    // XH (types 4, 5, 12, 14, 51, 59): head 0xA7
    public static byte[] XHProtocol(int address) {
        return frame(XH, address);
    }

    // check protocol (type 55): head 0xA8
    public static byte[] checkProtocol(int address) {
        return frame(CHECK, address);
    }

    // XR (type 3): head 0xA9
    public static byte[] XRProtocol(int address) {
        return frame(XR, address);
    }

    // NC (type 52): head 0xAA
    public static byte[] NCProtocol(int address) {
        return frame(NC, address);
    }

    // YRD (type 16): head 0xAB
    public static byte[] YRDProtocol(int address) {
        return frame(YRD, address);
    }

    // SZYX (type 42): head 0xAC
    public static byte[] SZYXProtocol(int address) {
        return frame(SZYX, address);
    }

    // HZLY (type 20): head 0xAD
    public static byte[] HZLYProtocol(int address) {
        return frame(HZLY, address);
    }

    // GZWB (type 63): head 0xAE
    public static byte[] GZWBProtocol(int address) {
        return frame(GZWB, address);
    }

    // F3 (type 61): head 0xAF
    public static byte[] F3Protocol(int address) {
        return frame(F3, address);
    }

    private static byte[] frame(int head, int address) {
        byte[] query = {(byte) head, (byte) address, READ, 0};
        query[3] = (byte) sum(query, 3);
        return query;
    }

    /**
     * The low byte of the sum of the first len bytes.
     */
    static int sum(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /**
     * CRC-16/MODBUS (polynomial 0xA001 reflected, start 0xFFFF) of the first len bytes.
     */
    static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
