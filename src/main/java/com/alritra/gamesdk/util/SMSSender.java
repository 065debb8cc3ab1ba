/*
 * Each send gets a new id, stored in pendingSends with its listener. A send can end in one of
 * three ways: the sent-report broadcast, a 30-second timeout posted on the main handler, or an
 * immediate failure. finish removes the id, so only the first outcome reaches the listener. The id
 * travels as an Intent extra and is also the PendingIntent request code, which keeps the
 * PendingIntents of overlapping sends distinct.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import java.util.HashMap;

/**
 * Sends the one-key login/bind SMS and reports each send exactly once, on the main thread:
 * 1 = sent, 0 = failed, 2 = no sent report within 30 s, 3 = no service or no SIM.
 * init registers the sent-report receiver and SMSReceiver; destroy unregisters both.
 */
public class SMSSender {

    public interface OnSMSEventListener {
        void onResult(int resultCode);
    }

    /**
     * Example: a send at time t with no sent report by t+30 s ends with code 2, and a report
     * arriving after that is ignored by finish.
     */
    private static final long SEND_TIMEOUT_MS = 30 * 1000;
    private static final String EXTRA_SEND_ID = "send_id";

    private static SMSSender instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by sendSMS and emptied by finish; holds each listener until its send has been
     * reported.
     */
    private final HashMap<Integer, OnSMSEventListener> pendingSends = new HashMap<>();
    private int nextSendId = 1;

    private Activity owner;
    private Context registeredContext;
    private final SMSReceiver smsReceiver = new SMSReceiver();
    private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RESULT_OK maps to 1, RESULT_ERROR_NO_SERVICE to 3, and any other error code to 0. A
            // missing extra gives -1, while sendSMS hands out ids counting up from 1.
            int code = getResultCode();
            finish(intent.getIntExtra(EXTRA_SEND_ID, -1), code == Activity.RESULT_OK ? 1
                    : code == SmsManager.RESULT_ERROR_NO_SERVICE ? 3 : 0);
        }
    };

    public static SMSSender getIns() {
        if (instance == null) {
            instance = new SMSSender();
        }
        return instance;
    }

    /** Registers both receivers on the activity's application, once for that application. */
    public void init(Activity a) {
        owner = a;
        // Same application as last time: only owner is updated, so a recreated activity keeps the
        // existing registrations.
        if (registeredContext == a.getApplicationContext()) {
            return;
        }
        registeredContext = a.getApplicationContext();
        // The sent-report action is derived from the package name, as in sendSMS, so the receiver
        // and the PendingIntent agree on it.
        IntentFilter sentFilter = new IntentFilter(getSentAction(registeredContext));
        IntentFilter smsFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registeredContext.registerReceiver(sentReceiver, sentFilter, Context.RECEIVER_NOT_EXPORTED);
            // SMS_RECEIVED is a protected broadcast sent by the telephony process (another uid),
            // which a non-exported receiver would not get.
            registeredContext.registerReceiver(smsReceiver, smsFilter, Context.RECEIVER_EXPORTED);
        } else {
            registeredContext.registerReceiver(sentReceiver, sentFilter);
            registeredContext.registerReceiver(smsReceiver, smsFilter);
        }
    }

    public void destroy(Activity a) {
        // Only the activity last passed to init can unregister. An older activity destroyed after
        // a newer one took over leaves the receivers in place.
        if (a == null || a != owner || registeredContext == null) {
            return;
        }
        registeredContext.unregisterReceiver(sentReceiver);
        registeredContext.unregisterReceiver(smsReceiver);
        // Cleared so that the next init registers both receivers again.
        registeredContext = null;
        owner = null;
    }

    public void sendSMS(String port, String text, OnSMSEventListener l) {
        final int id = nextSendId++;
        // Stored before any check, so every exit path below reports through finish.
        pendingSends.put(id, l);
        if (!AlriTraUtil.isValidSIM()) {
            SDKLog.e("sendSMS: no valid SIM");
            finish(id, 3);
            return;
        }
        // Armed before sending and never cancelled. finish ignores it if the id has already been
        // reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(id, 2);
            }
        }, SEND_TIMEOUT_MS);
        try {
            // Falls back to the SDK's current context when init has not run. If that is null too,
            // the NullPointerException is caught below and reported as 0.
            Context ctx = registeredContext != null ? registeredContext : AlriTraUtil.getContext();
            Intent sent = new Intent(getSentAction(ctx));
            sent.setPackage(ctx.getPackageName());
            sent.putExtra(EXTRA_SEND_ID, id);
            // Using the id as the request code keeps each send's PendingIntent separate, since
            // PendingIntents whose Intents differ only in extras would otherwise be treated as the
            // same.
            PendingIntent sentPI = PendingIntent.getBroadcast(ctx, id, sent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A null service center uses the default. No delivery report is requested, so only the
            // sent report or the timeout ends a send that got this far.
            SmsManager.getDefault().sendTextMessage(port, null, text, sentPI, null);
        } catch (Exception e) {
            SDKLog.e("sendSMS failed", e);
            finish(id, 0);
        }
    }

    private static String getSentAction(Context ctx) {
        return ctx.getPackageName() + ".SMS_SENT";
    }

    /** Reports the send once; later reports for the same id are ignored. */
    private void finish(int id, int resultCode) {
        // remove makes reporting one-shot. For example, a send that throws reports 0, and its
        // later timeout finds no listener and does nothing.
        OnSMSEventListener listener = pendingSends.remove(id);
        if (listener != null) {
            listener.onResult(resultCode);
        }
    }
}
