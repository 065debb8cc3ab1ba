package com.alritra.framework.util;

import android.os.Environment;

import java.io.File;

/** The game's buffer directory on shared storage, where the crop app can write too. */
public class BufDir {

    /** Returns external storage/<product> (no trailing separator), creating it if needed. */
    public static String GetBufDir(String product) {
        File dir = new File(Environment.getExternalStorageDirectory(), product);
        // The path is returned even when mkdirs fails, so callers cannot assume the directory
        // exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
