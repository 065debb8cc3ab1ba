package com.alritra.framework.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Lazily created singleton; every caller shares the one instance returned by getInstance.
 */
public class AndroidFileOperation {
    private static AndroidFileOperation instance = null;
    private Context mContext;

    public static AndroidFileOperation getInstance() {
        if (instance == null) {
            instance = new AndroidFileOperation();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    /**
     * Creates the file and its parent directories if absent. Returns true if the file exists
     * afterwards, so an existing file counts as success.
     */
    public boolean createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            // If the directories cannot be made, createNewFile throws IOException and the method
            // returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // Checked again instead of trusting createNewFile's result, so a file that already
            // existed or appeared meanwhile still counts as success.
            return file.exists();
        } catch (IOException e) {
            // Both I/O and permission failures map to false; nothing is thrown to the caller.
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }
}
