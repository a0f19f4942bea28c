package com.example.thinktec.mutipleactivities.Util;

import java.io.File;

public class FileUtil {

    /**
     * Names the current waveform file by the car number and returns its new path. The next frame
     * then starts a new file. Null when no frame was saved since the last rename, or when the
     * rename fails.
     */
    public static String rename(String carNumber) {
        synchronized (FileHelper.class) {
            File file = FileHelper.currentFile;
            if (file == null || !file.exists()) {
                return null;
            }
            File target = new File(file.getParentFile(), carNumber + ".txt");
            if (!file.renameTo(target)) {
                return null;
            }
            FileHelper.currentFile = null;
            return target.getAbsolutePath();
        }
    }
}
