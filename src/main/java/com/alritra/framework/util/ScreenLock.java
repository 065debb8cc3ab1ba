/*
 * Holds one screen-bright wake lock for the object's life. Because it is not reference-counted and
 * each call checks isHeld first, repeated acquireLock or releaseLock calls never stack, and a
 * single release turns it off. ON_AFTER_RELEASE keeps the screen lit briefly after release.
 */
package com.alritra.framework.util;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the screen on while the game is resumed. Needs the WAKE_LOCK permission. */
public class ScreenLock {
    private final PowerManager.WakeLock mWakeLock;

    @SuppressWarnings("deprecation")
    public ScreenLock(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "alritra:ScreenLock");
        mWakeLock.setReferenceCounted(false);
    }

    public void acquireLock() {
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public void releaseLock() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
