package com.shuyu.waveview;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the wave view library's file helpers (not served by any registry).
 */
public class FileUtils {
    /**
     * The folder recordings go into, ending with a separator.
     */
    public static String getAppPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/waveview/";
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
