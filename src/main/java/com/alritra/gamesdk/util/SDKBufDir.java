/*
 * Builds directory paths under external storage and reads whole files into strings. Both methods
 * log problems and return a value rather than throwing.
 */
package com.alritra.gamesdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Cache directories on external storage and plain file reads.
 */
public class SDKBufDir {

    /**
     * Returns external storage/name, creating the directory when missing.
     */
    public static String GetBufDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs also creates missing parents. On failure the path is still returned, so callers
        // must cope with a directory that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            SDKLog.w("cannot create dir " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath();
    }

    /**
     * Returns the file's UTF-8 text, or "" on any error.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1, gathering the whole file in memory
            // before decoding.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end avoids splitting a multi-byte UTF-8 character across chunk
            // edges.
            return out.toString("UTF-8");
        } catch (Exception e) {
            SDKLog.e("readFile failed: " + path, e);
            return "";
        } finally {
            // in stays null if opening failed, so close only runs for a stream that was opened;
            // errors from close are dropped.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
