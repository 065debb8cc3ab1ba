package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    /**
     * PNG bytes of bmp; bmp is recycled when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is ignored for PNG, which is lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycled only after compress has written the bytes into out. bmp must not be used
            // after this.
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
