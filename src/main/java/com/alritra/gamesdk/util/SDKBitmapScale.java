/*
 * Scales a bitmap to an exact width and height with filtering, ignoring aspect ratio.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;

public class SDKBitmapScale {

    public static Bitmap scaleImg(Bitmap src, int w, int h) {
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
