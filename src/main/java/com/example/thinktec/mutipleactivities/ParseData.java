/*
 * Decodes hex text from the device into the byte buffer data, and dataLen tells how many leading
 * bytes count. Some attach methods store sample values directly. Others mark spans or points with
 * 120 at one tenth of each decoded position. The 01C and 02A variants fill a buffer that is zero
 * except for two leading 1 bytes. Methods taking startPos treat it as the number of characters
 * available and return false when it is too small.
 */
package com.example.thinktec.mutipleactivities;

class ParseData
{
    /**
     * 6554 slots: the largest position, 65535, divided by 10 gives index 6553, the last slot.
     */
    public byte[]			data = new byte[6554];
    /**
     * Number of leading bytes of data that hold the current result; clear resets only this.
     */
    int             dataLen = 0;

    ParseData(int nLen)
    {
    }

    /**
     * Needs at least 8192 characters and decodes them as hex pairs into data[0..4095]. For
     * example, "7F" becomes 127 and "FF" becomes -1 after the byte cast. Bytes from 4096 on keep
     * their older values.
     */
    boolean attachData(char[] buffer, int startPos)
    {
        if(startPos < 8192)
        {
            return false;
        }
        for(int i = 0; i < 8191; i += 2)
        {
            data[i / 2] = (byte)(GetHexValue(buffer[i + 0]) * 16 + GetHexValue(buffer[i + 1]));
        }
        dataLen = 4096;
        return true;
    }

    /**
     * Clears every byte, sets the first two to 1, and counts the whole buffer.
     */
    boolean attachData01C()
    {
        for (int i = 0; i < data.length; i++)
        {
            data[i] = 0;
        }
        data[0] = 1;
        data[1] = 1;
        dataLen = data.length;
        return true;
    }

    /**
     * The first 48 characters are twelve 4-digit hex positions, six starts then six ends, paired
     * as i and i+6. Each position from a start up to, but not including, its end sets data[pos/10]
     * to 120. For example, start 0064 (100) and end 00C8 (200) mark data[10..19]. A pair whose
     * start is after its end is skipped.
     */
    boolean attachData02C(char []buffer, int startPos)
    {
        boolean ret = false;
        int nWaveDataLen = dataLen;
        int  nSquareWavePos[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        if(startPos >= 4 * 12)
        {
            for(int i = 0; i < 12; i++)
            {

                int nPos = GetHexValue(buffer[0 + i * 4]) * 4096 + GetHexValue(buffer[1 + i * 4]) * 256 +
                        GetHexValue(buffer[2 + i * 4]) * 16 + GetHexValue(buffer[3 + i * 4]);
                nSquareWavePos[i] = nPos;
            }
            for(int i = 0; i < data.length; i++)
            {
                data[i] = 0;
            }
            for(int i = 0; i < 6; i++)
            {
                if(nSquareWavePos[i] <= nSquareWavePos[i + 6] && nSquareWavePos[i] <= 65535 && nSquareWavePos[i] >= 0 &&
                        nSquareWavePos[i + 6] <= 65535 && nSquareWavePos[i + 6] >= 0)
                {
                    for(int j = nSquareWavePos[i]; j < nSquareWavePos[i + 6]; j++)
                    {
                        data[j / 10] = 120;
                    }
                }

            }
            dataLen = data.length;
            ret = true;
        }

        return ret;
    }
    /**
     * Clears only the first 4096 bytes and sets the first two to 1.
     */
    boolean attachData02A()
    {
        for (int i = 0; i < 4096; i++)
        {
            data[i] = 0;
        }
        data[0] = 1;
        data[1] = 1;
        dataLen = 4096;
        return true;
    }

    /**
     * Needs 4096 characters, read as 1024 four-digit hex values. Each nonzero value n sets
     * data[n/10] to 120, so 03E8 (1000) marks data[100]; zeros are skipped.
     */
    boolean attachData02B(char []buffer, int startPos)
    {
        boolean ret = false;

        if(startPos >= 4096)
        {
            int nWaveDataLen = data.length;
            for(int i = 0; i < nWaveDataLen; i++)
            {
                data[i] = 0;
            }

            for(int i = 0; i < 4095; i += 4)
            {
                int nNum = GetHexValue(buffer[i + 0]) * 4096 + GetHexValue(buffer[i + 1]) * 256 + GetHexValue(
                        buffer[i + 2]) * 16 + GetHexValue(buffer[i + 3]);
                if(nNum > 0 && nNum <= 65535)
                {
                    data[nNum / 10] = 120;
                }
            }
            dataLen = nWaveDataLen;
            ret = true;
        }

        return ret;
    }

    /**
     * Reads 1000 two-digit hex samples from the first 2000 characters. The sample at character i
     * goes to x = (int)(i * 3.2) and fills four slots. So i = 2 fills 6 to 9 and i = 4 fills 12 to
     * 15, leaving 2 or 3 zero slots between samples.
     */
    boolean attachData11B(char []buffer, int startPos)
    {
        boolean ret = false;
        double dRatio = 1.6;

        if(startPos >= 2000)
        {
            // Every slot is cleared, since dataLen below counts all of them.
            final int nWaveDataLen = data.length;
            for(int i = 0; i < nWaveDataLen; i++)
            {
                data[i] = 0;
            }

            for(int i = 0; i < 1999; i += 2)
            {
                // Values above 127 turn negative in the byte cast; 200 becomes -56.
                int nAdcValue = GetHexValue(buffer[i + 0]) * 16+ GetHexValue(buffer[i + 1]);
                byte byteAdcValue =  (byte)nAdcValue;
                int nXPos = (int) (i * 2.0 * dRatio);
                data[nXPos]=byteAdcValue;
                data[nXPos+1]=byteAdcValue;
                data[nXPos+2]=byteAdcValue;
                data[nXPos+3]=byteAdcValue;
            }
            dataLen = data.length;
            ret = true;
        }

        return ret;
    }

    /**
     * Marks the buffer empty without touching its bytes.
     */
    void clear()
    {
          dataLen = 0;
    }

    /**
     * Accepts hex digits in either case; any other character yields 0 rather than an error.
     */
    private byte GetHexValue(char chVal)
    {
        byte nVal = 0;

        if(chVal >= 'a'  && chVal <= 'f')
        {
            nVal = (byte)(chVal - 'a' + 10);
        }
        else if(chVal >= 'A'  && chVal <= 'F')
        {
            nVal = (byte)(chVal - 'A' + 10);
        }
        else if(chVal >= '0'  && chVal <= '9')
        {
            nVal = (byte)(chVal - '0');
        }
        return nVal;
    }
}
