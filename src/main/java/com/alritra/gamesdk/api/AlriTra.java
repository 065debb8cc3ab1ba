package com.alritra.gamesdk.api;

import com.alritra.gamesdk.push.TYPushManager;

public class AlriTra {

    /** Sets the one push observer; a pending push message is delivered to it at once. */
    public static void setPushObserver(TYPushManager.TYPushObserver observer) {
        // Passes SDKWrapper's current activity, which is null until init or setCurAct stores one.
        TYPushManager.getInstance().setObserver(SDKWrapper.getInstance().getAct(), observer);
    }
}
