/*
 * Passes image paths from Java to global functions in the game's Lua script through
 * Cocos2dxLuaJavaBridge. setDefineHead first saves a bitmap as a PNG under the product's buffer
 * directory. It then reports through setDefineHeadByFile, so the script receives a file path
 * whether the image started as a file or as a bitmap.
 */
package com.alritra.libs.game.SNS;

import android.graphics.Bitmap;

import com.alritra.framework.util.AndroidFileOperation;
import com.alritra.framework.util.BufDir;
import com.alritra.framework.util.SystemInfo;
import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands picked pictures to the game script, which owns any upload.
 */
public class SNSWrapper {
    private static final String TAG = SNSWrapper.class.getSimpleName();
    private static SNSWrapper instance = null;

    public static SNSWrapper getInstance() {
        if (instance == null) {
            instance = new SNSWrapper();
        }
        return instance;
    }

    public void userPostLifePic(String imagePath) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPostLifePic", imagePath);
    }

    public void setDefineHeadByFile(String filePath) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onDefineHead", filePath);
    }

    /** Writes photo to the buffer dir as define_head.png and hands that path ("" on failure) to the game. */
    public void setDefineHead(Bitmap photo) {
        // Every call writes the same file name, so each new head photo replaces the previous file.
        String path = BufDir.GetBufDir(SystemInfo.getInstance().product) + File.separator + "define_head.png";
        // If the file cannot be created, the script is still called, with "" as the path.
        if (!AndroidFileOperation.getInstance().createFile(path)) {
            path = "";
        } else {
            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(path);
                // A false return clears the path, but flush and close still run on the stream.
                if (!photo.compress(Bitmap.CompressFormat.PNG, 100, fo)) {
                    path = "";
                }
                fo.flush();
            } catch (IOException e) {
                Log.e(TAG, "setDefineHead " + e);
                path = "";
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                        Log.e(TAG, "setDefineHead close " + e);
                    }
                }
            }
        }
        // Reached after success or any handled failure, with "" telling the script that saving
        // failed.
        setDefineHeadByFile(path);
    }
}
