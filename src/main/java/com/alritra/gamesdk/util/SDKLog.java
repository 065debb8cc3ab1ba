package com.alritra.gamesdk.util;

import android.util.Log;

/**
 * SDK logging under one fixed tag. A null message is logged as "null" (android.util.Log throws on
 * null text).
 */
public class SDKLog {

    /**
     * One tag for the whole SDK, so logcat can be filtered on it.
     */
    private static final String TAG = "AlriTraSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        // A null tag falls back to TAG.
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
