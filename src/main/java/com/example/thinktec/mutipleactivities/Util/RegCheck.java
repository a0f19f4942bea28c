package com.example.thinktec.mutipleactivities.Util;

import java.nio.charset.StandardCharsets;

/**
 * Decides whether a reply from the sensor is a valid answer in the 485 protocol of its type, as
 * HTTX485Command describes them. A valid reply carries a unit address of 1 to 247.
 */
public class RegCheck {

    /**
     * str is the reply without CR LF, hex its bytes as upper-case hex chars. Type 44 has no query:
     * its sensor reports by itself in text, "$address,reading*XX", where XX is the XOR of the
     * chars between '$' and '*' in upper-case hex.
     */
    public static boolean isProtocol(int type, String str, byte[] hex) {
        if (type == 44) {
            return isReport(str);
        }
        byte[] reply = ByteUtil.parseAsciiToHex(new String(hex, StandardCharsets.ISO_8859_1).toCharArray());
        if (type == 60) {
            return reply.length >= 5 && isAddress(reply[0]) && reply[1] == 0x03
                    && reply.length == (reply[2] & 0xFF) + 5
                    && HTTX485Command.crc16(reply, reply.length - 2)
                    == ((reply[reply.length - 2] & 0xFF) | (reply[reply.length - 1] & 0xFF) << 8);
        }
        int head = headOf(type);
        return head != -1 && reply.length >= 5 && (reply[0] & 0xFF) == head && isAddress(reply[1])
                && reply[2] == HTTX485Command.READ && reply.length == (reply[3] & 0xFF) + 5
                && HTTX485Command.sum(reply, reply.length - 1) == (reply[reply.length - 1] & 0xFF);
    }

    private static boolean isReport(String str) {
        int star = str.indexOf('*');
        if (!str.startsWith("$") || star == -1 || star + 3 != str.length()) {
            return false;
        }
        int xor = 0;
        for (int i = 1; i < star; i++) {
            xor ^= str.charAt(i);
        }
        String[] fields = str.substring(1, star).split(",");
        try {
            return fields.length == 2 && isAddress(Integer.parseInt(fields[0]))
                    && String.format("%02X", xor).equals(str.substring(star + 1));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isAddress(int address) {
        address &= 0xFF;
        return address >= 1 && address <= 247;
    }

    /**
     * The head byte of each type's protocol, grouped as WaveMode sends them; -1 for none.
     */
    private static int headOf(int type) {
        switch (type) {
            case 39: return HTTX485Command.SHKH;
            case 56: return HTTX485Command.CN;
            case 45: return HTTX485Command.DAYH;
            case 54: return HTTX485Command.KWCS;
            case 64: return HTTX485Command.YTZG;
            case 36: case 29: case 49: case 47: case 30: case 11: case 21: return HTTX485Command.CQSY;
            case 12: case 51: case 14: case 59: case 4: case 5: return HTTX485Command.XH;
            case 55: return HTTX485Command.CHECK;
            case 3: return HTTX485Command.XR;
            case 52: return HTTX485Command.NC;
            case 16: return HTTX485Command.YRD;
            case 42: return HTTX485Command.SZYX;
            case 20: return HTTX485Command.HZLY;
            case 63: return HTTX485Command.GZWB;
            case 61: return HTTX485Command.F3;
            default: return -1;
        }
    }
}
