/*
 * Unit checks on the protocol helpers with no app running. Command builders must yield exact byte
 * sequences. RegCheck.isProtocol must accept a reply only when its framing, address and check
 * value fit the protocol type. Hex strings become bytes through one helper, and binary replies are
 * passed in two forms: as text and as hex chars.
 */
package com.example.thinktec.mutipleactivities.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class ProtocolRulesTest {

    static byte[] bytes(String hex) {
        // The leading 1 keeps leading zero bytes: "0A01" becomes 0x10A01, toByteArray gives 01 0A
        // 01, and the last two bytes, 0A 01, are kept.
        byte[] data = new BigInteger("1" + hex, 16).toByteArray();
        byte[] out = new byte[hex.length() / 2];
        System.arraycopy(data, data.length - out.length, out, 0, out.length);
        return out;
    }

    /** As WaveMode hands a binary reply over: its text, and its bytes as upper-case hex chars. */
    static boolean binaryReply(int type, String hex) {
        return RegCheck.isProtocol(type, new String(bytes(hex), StandardCharsets.ISO_8859_1),
                hex.getBytes(StandardCharsets.US_ASCII));
    }

    static boolean report(String str) {
        // Type 44 replies are plain text, so an empty byte array is passed.
        return RegCheck.isProtocol(44, str, new byte[0]);
    }

    @Test
    public void rfc2217SetBaudrateCarriesRateInNetworkOrder() {
        assertArrayEquals(bytes("FFFA2C010001C200FFF0"), USRCommand.makeRFC2217(115200));
    }

    @Test
    public void queriesCarryAddressAndCheck() {
        assertArrayEquals(bytes("010300000001840A"), HTTX485Command.MODBUSProtocol(1));
        assertArrayEquals(bytes("A663525B"), HTTX485Command.CQSYProtocol(99));
    }

    @Test
    public void modbusReplyNeedsUnitAddressLengthAndCrc() {
        assertTrue(binaryReply(60, "63030209C4464F"));
        assertFalse(binaryReply(60, "00030209C48247"));
        assertFalse(binaryReply(60, "F8030209C42393"));
        assertFalse(binaryReply(60, "63030209C4464E"));
        assertFalse(binaryReply(60, "63030309C4464F"));
    }

    @Test
    public void frameReplyNeedsHeadOfItsTypeAddressAndChecksum() {
        assertTrue(binaryReply(29, "A663520209C42A"));
        assertTrue(binaryReply(36, "A663520209C42A"));
        assertFalse(binaryReply(29, "A600520209C4C7"));
        assertFalse(binaryReply(29, "A663520209C42B"));
        assertFalse(binaryReply(12, "A663520209C42A"));
        assertFalse(binaryReply(29, "63030209C4464F"));
        // Types 29 and 36 share one head byte in the stub's table, so the same reply passes for
        // both, yet must fail for types 12, 60 and 7.
        assertFalse(binaryReply(60, "A663520209C42A"));
        assertFalse(binaryReply(7, "A663520209C42A"));
    }

    @Test
    public void selfReportNeedsAddressAndXorCheck() {
        // The check is the XOR of the chars between $ and *. For 99,2500 it runs 0x39^0x39=0,
        // ^0x2C=0x2C, ^0x32=0x1E, ^0x35=0x2B, ^0x30=0x1B, ^0x30=0x2B, giving 2B.
        assertTrue(report("$99,2500*2B"));
        // The check here does fit its body ("0,2500" XORs to 1B), so address 0 alone makes it
        // fail.
        assertFalse(report("$0,2500*1B"));
        assertFalse(report("$99,2500*2C"));
        assertFalse(report("99,2500*2B"));
        assertFalse(report("$99,2500"));
    }
}
