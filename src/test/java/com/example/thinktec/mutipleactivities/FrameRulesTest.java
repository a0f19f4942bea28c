/*
 * Checks how GetCharsFormTUB.attachChars cuts a ConverterStub waveform frame into its buffers, and
 * how ParseData's B trace resets slots. Frames are built as text only, never sent over a socket.
 * feed hands a whole array to attachChars, and the tests expect true only once a complete,
 * well-placed frame has been taken.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import device.ConverterStub;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    GetCharsFormTUB tub = new GetCharsFormTUB(null);

    /**
     * The stub is closed at once and only its frame() text is kept; echoSign is set first, and 12
     * yields the longer frame of the second test.
     */
    static char[] frame(int echoSign) throws Exception {
        ConverterStub stub = new ConverterStub(0, 9600, 60, 2500);
        stub.echoSign = echoSign;
        stub.close();
        return stub.frame().toCharArray();
    }

    boolean feed(char[] chars) {
        return tub.attachChars(chars, chars.length);
    }

    @Test
    public void shortFrameInPiecesIsSplitAtFixedPositions() throws Exception {
        char[] frame = frame(1);
        char[] stream = ("+WRITE:99,201,0\r\n" + new String(frame)).toCharArray();
        for (int from = 0; from < stream.length; from += 2048) {
            char[] piece = Arrays.copyOfRange(stream, from, Math.min(from + 2048, stream.length));
            // Each piece is 2048 chars, so the frame spans several calls, and only the piece that
            // holds the frame's end may return true.
            assertEquals(from + 2048 >= stream.length, feed(piece));
        }
        assertTrue(tub.bHasData);
        // The slices show the layout: frame[0] is skipped, 1..4096 go to outChars, 4097 is a
        // marker, 2000 chars go to outChars3, 48 to outChars2, 6146 is a marker, 128 go to
        // msgChars, then the second 4096 to outChars from 6281.
        assertArrayEquals(Arrays.copyOfRange(frame, 1, 4097), Arrays.copyOfRange(tub.outChars, 0, 4096));
        assertArrayEquals(Arrays.copyOfRange(frame, 6281, 10377), Arrays.copyOfRange(tub.outChars, 4096, 8192));
        assertArrayEquals(Arrays.copyOfRange(frame, 4098, 6098), Arrays.copyOfRange(tub.outChars3, 0, 2000));
        assertArrayEquals(Arrays.copyOfRange(frame, 6098, 6146), tub.outChars2);
        assertArrayEquals(Arrays.copyOfRange(frame, 6147, 6275), Arrays.copyOfRange(tub.msgChars, 0, 128));
        // sourceData holds the 10378-char frame plus a closing '\n', 10379 bytes.
        assertEquals(new String(frame) + "\n", new String(tub.sourceData, 0, 10379, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void longFrameEndsAtSecondTailAndFillsRestOfB() throws Exception {
        char[] frame = frame(12);
        // The long frame has 'M' at 10377, where the short one ends, and 2096 more chars up to its
        // tail at 12474.
        assertEquals(12475, frame.length);
        assertEquals('M', frame[10377]);
        // The tail pushed 600 chars later is out of place, so nothing is taken.
        assertFalse(feed((new String(frame, 0, 12474) + "0".repeat(600) + "L").toCharArray()));
        assertTrue(feed(frame));
        // The extra 2096 chars fill outChars3 from 2000 to its end at 4096.
        assertArrayEquals(Arrays.copyOfRange(frame, 10378, 12474), Arrays.copyOfRange(tub.outChars3, 2000, 4096));
        assertEquals('\n', tub.sourceData[12475]);
    }

    @Test
    public void frameWithTailOrMarkerOutOfPlaceIsDropped() throws Exception {
        String frame = new String(frame(1));
        assertFalse(feed((frame.substring(0, 5000) + frame.substring(5001)).toCharArray()));
        assertFalse(feed((frame.substring(0, 5000) + "0" + frame.substring(5000)).toCharArray()));
        // Each of these positions holds a marker; replacing any one with '0' drops the frame.
        for (int marker : new int[]{4097, 6146, 6275, 6280}) {
            assertFalse(feed((frame.substring(0, marker) + "0" + frame.substring(marker + 1)).toCharArray()));
        }
        assertFalse(tub.bHasData);
        // The unaltered frame is still accepted after all those drops.
        assertTrue(feed(frame.toCharArray()));
    }

    @Test
    public void bTraceClearsSlotsThatAnEarlierPositionTraceMarked() {
        ParseData parseData = new ParseData(4096);
        char[] positions = new char[4096];
        Arrays.fill(positions, '0');
        "FDE8".getChars(0, 4, positions, 0);
        parseData.attachData02B(positions, positions.length);
        // A position trace starting with "FDE8" marks slot 6500 with 120; an all-zero B trace of
        // 4144 chars after clear() leaves it 0.
        assertEquals(120, parseData.data[6500]);
        char[] trace = new char[4144];
        Arrays.fill(trace, '0');
        parseData.clear();
        parseData.attachData11B(trace, trace.length);
        assertEquals(0, parseData.data[6500]);
    }

    @Test
    public void inputIsIgnoredWhileFrameWaits() throws Exception {
        char[] frame = frame(1);
        assertTrue(feed(frame));
        // While bHasData is set, a second frame is ignored and nFrames stays 1.
        assertFalse(feed(frame(2)));
        assertEquals(1, tub.nFrames);
        // msgChars[51] carries the echoSign digit the frame was built with.
        assertEquals('1', tub.msgChars[51]);
        tub.bHasData = false;
        assertTrue(feed(frame(2)));
        assertEquals(2, tub.nFrames);
        assertEquals('2', tub.msgChars[51]);
    }
}
