/*
 * Forwards debug, info and error messages to android.util.Log, using the caller's tag unchanged.
 */
package com.alritra.libs.log;

/** Host-side logging; forwards to android.util.Log while logging is on (the default). */
public class Log {
    /**
     * Checked on every call; while it is false, d, i and e drop their messages.
     */
    private static boolean sLog = true;

    public static boolean isLog() {
        return sLog;
    }

    public static void d(String tag, String msg) {
        if (sLog) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLog) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLog) {
            android.util.Log.e(tag, msg);
        }
    }
}
