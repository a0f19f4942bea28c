/*
 * Collects incoming characters into frames that begin with 'G' and end with 'L'. A frame's length
 * and its marker characters at fixed positions are checked, and a valid frame is split into the
 * out arrays plus a byte copy in sourceData. attachChars is fed chunk by chunk and hands each
 * 'L'-ended frame to takeWaveData, which sets bHasData on success. While bHasData is set,
 * attachChars drops all input, and nothing in this class clears it. util_check_HexString
 * separately checks that every character after the first is a hex digit.
 */
package com.example.thinktec.mutipleactivities;

import android.os.Handler;
import android.os.Message;

class GetCharsFormTUB {

    /**
     * Receive buffer; offset is the next write index and goes back to 0 on each 'G', after each
     * checked frame, and on reaching 13500 without a 'G'.
     */
    private char[] chars;
    private Handler handler;
    private int offset;
    /**
     * After a valid frame, holds chars 1..4096 followed by chars 6281..10376, 4096 + 4096 = 8192
     * values, exactly its length.
     */
    char[] outChars;
    char[] outChars2;
    char[] msgChars;
    char[] outChars3;
    /**
     * Byte copy of the frame, each char cut to its low 8 bits, plus a '\n' after a 10378- or
     * 12475-char frame; 12476 fits the longest frame and that newline.
     */
    byte[] sourceData;
    int nSubFrames;//单个波形帧不同子帧计数
    int nFrames;//波形帧数
    int nTotalFrames;//总的帧数
    // Read by the refresh thread, which takes the out arrays once it sees this set.
    volatile boolean bHasData;

    GetCharsFormTUB(Handler handler) {
        this.handler = handler;
        this.offset = 0;
        this.chars = new char[13500];
        this.outChars = new char[8192];
        this.msgChars = new char[128 + 200];
        this.outChars2 = new char[48];
        this.outChars3 = new char[4144];
        this.sourceData = new byte[12476];
        this.nSubFrames = 0;
        this.nFrames = 0;
        this.nTotalFrames = 0;
        this.bHasData = false;
    }

    private void displayPrompt(int type, String dispStr) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = dispStr;
        handler.sendMessage(msg);
    }

    /**
     * Returns true only when an 'L' completes a frame that takeWaveData accepts; characters after
     * the first 'L' in a chunk are never read.
     */
    boolean attachChars(char[] nChars, int len) {
        if (!bHasData) {
            for (int index = 0; index < len; index++) {
                if (this.offset >= this.chars.length) {
                    this.offset = 0;
                }
                // A 'G' anywhere restarts the frame at index 0, so chars[0] is 'G' for any frame
                // begun this way; nFrames is only wrapped here, to 0..99.
                if (nChars[index] == 'G') {
                    this.nSubFrames += 1;
                    this.nSubFrames %= 10000;
                    this.nTotalFrames += 1;
                    this.nTotalFrames %= 10000;
                    this.nFrames %= 100;
                    this.offset = 0;
                }
                this.chars[this.offset++] = nChars[index];
                // Any 'L' ends the frame, so a frame with 'L' at 10377 is checked at 10378 chars,
                // and a longer frame must carry 'M' there.
                if (nChars[index] == 'L') {
                    return takeWaveData();
                }
            }
        }
        return false;
    }

    private boolean takeWaveData() {
        int outOffset;

        // The tail is 'L' or 'M' at index 10377, so a frame needs at least 10378 chars. The longest,
        // with its 'L' at 12474, has 12475, which sourceData holds.
        if (this.offset < 10378 || this.offset > 12475) {//validate the data frame length
            this.offset = 0;
        } else if ((this.chars[10377] != 'L') && (this.chars[10377] != 'M')) {//validate the tail mark
            this.offset = 0;
        } else {
            if ((this.chars[0] != 'G') || (this.chars[4097] != 'H') || (this.chars[6146] != 'I') || (this.chars[6275] != 'J') || (this.chars[6280] != 'K')) {
                this.offset = 0;
            } else {
                outOffset = 0;
                this.nSubFrames = 0;
                this.nFrames += 1;
                int index;
                for (index = 1; index < 1024 * 4 + 1; ++index) {
                    this.outChars[outOffset] = this.chars[index];
                    ++outOffset;
                }

                for (index = 6281; index < 10377; ++index) {
                    this.outChars[outOffset] = this.chars[index];
                    ++outOffset;
                }
                // Chars 4098..6097 go to outChars3, 6098..6145 to outChars2 and 6147..6274 to
                // msgChars, so msgChars[0] is the char right after 'I'.
                System.arraycopy(this.chars, 1024 * 4 + 1 + 1, this.outChars3, 0, 1024 * 2 - 48);
                System.arraycopy(this.chars, 6147, this.msgChars, 0, 128);
                System.arraycopy(this.chars, 6098, this.outChars2, 0, 48);
                for (index = 0; index < this.offset; ++index) {
                    this.sourceData[index] = (byte) this.chars[index];
                }
                // Lengths 10379 to 12474 pass the checks but get no trailing newline and no second
                // outChars3 span.
                if (this.offset == 10378) {
                    this.sourceData[10378] = '\n';
                } else if (this.offset == 12475) {
                    outOffset = 1024 * 2 - 48;
                    // Fills outChars3 positions 2000..4095 from chars 10378..12473, the part after
                    // the 'M' tail mark.
                    for (index = 10378; index < 12474; ++index) {
                        this.outChars3[outOffset] = this.chars[index];
                        ++outOffset;
                    }
                    this.sourceData[12475] = '\n';
                }
                // Set once the arrays are filled, so the refresh thread never reads half a frame.
                this.bHasData = true;
                this.offset = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Index 0 is skipped, so nLen of 0 or 1 gives true; for example "x1aF" passes and "x1g" fails.
     */
    public boolean util_check_HexString(char szBuff[], int nLen) {
        boolean bRet = true;
        for (int index = 1; index < nLen; index++) {
            if ((szBuff[index] < '0') || (szBuff[index] > '9')) {
                if ((szBuff[index] < 'a') || (szBuff[index] > 'f')) {
                    if ((szBuff[index] < 'A') || (szBuff[index] > 'F')) {
                        bRet = false;
                        break;
                    }
                }
            }
        }
        return bRet;
    }
}
