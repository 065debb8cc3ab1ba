package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Shows a toast on the current activity, or the Application when none is stored. Posts to the
 * main looper when called off it; null or empty text is skipped.
 */
public class SDKToast {

    public static void Toast(String msg) {
        Toast(msg, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * @param duration 0 = Toast.LENGTH_SHORT, 1 = Toast.LENGTH_LONG
     */
    public static void Toast(final String msg, int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Any value other than 1 gives a short toast, including unknown values.
        final int length = duration == 1 ? android.widget.Toast.LENGTH_LONG
                : android.widget.Toast.LENGTH_SHORT;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The context is looked up when the runnable runs, not when it is queued.
                Context context = AlriTraUtil.getContext();
                if (context == null) {
                    SDKLog.w("no context for toast: " + msg);
                    return;
                }
                android.widget.Toast.makeText(context, msg, length).show();
            }
        };
        // On the main thread the toast shows at once. From any other thread it is posted, so it
        // shows after the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
