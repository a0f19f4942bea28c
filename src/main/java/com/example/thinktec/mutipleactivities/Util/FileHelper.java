package com.example.thinktec.mutipleactivities.Util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends waveform frames to the current waveform file in the "waveform" folder of external
 * storage. The file is created with the first frame and stays current until FileUtil.rename
 * gives it its car number.
 */
public class FileHelper {
    static File currentFile;

    /**
     * Writes the frame up to and including its closing '\n'. A failed write (no storage
     * permission yet) loses that frame only.
     */
    public void save(byte[] frame) {
        int len = 0;
        while (len < frame.length && frame[len++] != '\n') ;
        synchronized (FileHelper.class) {
            if (currentFile == null) {
                File dir = new File(Environment.getExternalStorageDirectory(), "waveform");
                dir.mkdirs();
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
                currentFile = new File(dir, "wave_" + name + ".txt");
            }
            try (FileOutputStream out = new FileOutputStream(currentFile, true)) {
                out.write(frame, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
