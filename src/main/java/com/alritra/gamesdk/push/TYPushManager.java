package com.alritra.gamesdk.push;

import android.content.Context;

import com.alritra.gamesdk.push.model.PushMessage;
import com.alritra.gamesdk.util.SDKLog;

/** Holds the push observer and hands it the pending push message. */
public class TYPushManager {
    private static TYPushManager instance = null;
    private TYPushObserver mObserver = null;

    public interface TYPushObserver {
        void onReceivePushMsg(String strMsg, String strKey, String payload, int state);
    }

    public static TYPushManager getInstance() {
        if (instance == null) {
            instance = new TYPushManager();
        }
        return instance;
    }

    /** Replaces any earlier observer, then delivers the pending message, if any. */
    public void setObserver(Context ctx, TYPushObserver observer) {
        // Set before delivering, so the pending message reaches this observer and not the old one.
        mObserver = observer;
        deliverPending(ctx);
    }

    /** Takes the persisted message and hands it to the observer on the calling thread. */
    public void deliverPending(Context ctx) {
        // With no observer or context, the message is not taken and stays for a later call.
        if (mObserver == null || ctx == null) {
            return;
        }
        PushMessage msg = TyPushActionReceiver.takePushMsg(ctx);
        if (msg == null) {
            return;
        }
        SDKLog.i("deliver push " + msg.typushid);
        // Called synchronously, so an exception thrown by the observer reaches the caller.
        mObserver.onReceivePushMsg(msg.alert, msg.typushid, msg.payload, msg.state);
    }
}
