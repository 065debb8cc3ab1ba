package com.alritra.gamesdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alritra.gamesdk.push.model.PushMessage;

/**
 * Keeps the one pending push message in SharedPreferences "typush", and receives push broadcasts.
 */
public class TyPushActionReceiver extends BroadcastReceiver {
    /**
     * This file holds only the one message, so takePushMsg can clear the whole file at once.
     */
    private static final String PREFS = "typush";

    /** Stores msg as the pending message, replacing any earlier one. */
    public static void persistPushMsg(Context ctx, PushMessage msg) {
        // commit writes synchronously, so the message is stored before onReceive calls
        // deliverPending.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("alert", msg.alert)
                .putString("typushid", msg.typushid)
                .putString("payload", msg.payload)
                .putInt("state", msg.state)
                .commit();
    }

    /** Returns the pending message and clears it, or null when none is stored. */
    public static PushMessage takePushMsg(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String alert = sp.getString("alert", null);
        // alert doubles as the presence flag. A message persisted with a null alert has its key
        // removed, so it reads back as no message.
        if (alert == null) {
            return null;
        }
        PushMessage msg = new PushMessage();
        msg.alert = alert;
        msg.typushid = sp.getString("typushid", null);
        msg.payload = sp.getString("payload", null);
        // 3 is the same default that onReceive uses when the broadcast has no state.
        msg.state = sp.getInt("state", 3);
        // Cleared before returning, so each stored message is handed out at most once.
        sp.edit().clear().commit();
        return msg;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Bundle extras = intent.getExtras();
        // Same rule as SDKAPI.onActivityRestart: alert and payload are required, state defaults to 3.
        if (extras == null || !extras.containsKey("alert") || !extras.containsKey("payload")) {
            return;
        }
        PushMessage msg = new PushMessage();
        msg.alert = extras.getString("alert");
        msg.typushid = extras.getString("typushid");
        msg.payload = extras.getString("payload");
        msg.state = extras.getInt("state", 3);
        persistPushMsg(ctx, msg);
        // The message stays stored until takePushMsg reads it, so it is not lost if it cannot be
        // delivered now.
        TYPushManager.getInstance().deliverPending(ctx);
    }
}
