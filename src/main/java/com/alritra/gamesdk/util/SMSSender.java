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
 * Sends the one-key login/bind SMS and reports each send exactly once:
 * 1 = sent, 0 = failed, 2 = no sent report within 30 s, 3 = no service or no SIM.
 * init registers the sent-report receiver and SMSReceiver; destroy unregisters both.
 */
public class SMSSender {

    public interface OnSMSEventListener {
        void onResult(int resultCode);
    }

    private static final int RESULT_FAILED = 0;
    private static final int RESULT_SENT = 1;
    private static final int RESULT_TIMEOUT = 2;
    private static final int RESULT_NO_SERVICE = 3;

    private static final long SEND_TIMEOUT_MS = 30 * 1000;
    private static final String EXTRA_SEND_ID = "send_id";

    private static SMSSender instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, PendingSend> pendingSends = new HashMap<>();
    private int nextSendId = 1;

    private Activity owner;
    private Context registeredContext;
    private BroadcastReceiver sentReceiver;
    private SMSReceiver smsReceiver;

    private static class PendingSend {
        final OnSMSEventListener listener;
        Runnable timeout;

        PendingSend(OnSMSEventListener listener) {
            this.listener = listener;
        }
    }

    public static synchronized SMSSender getIns() {
        if (instance == null) {
            instance = new SMSSender();
        }
        return instance;
    }

    /**
     * Registers the receivers on the Application context once; a later init only moves ownership
     * to the new activity, so destroy of an older one keeps them.
     */
    public synchronized void init(Activity a) {
        if (a == null) {
            return;
        }
        owner = a;
        if (registeredContext != null) {
            return;
        }
        Context ctx = a.getApplicationContext();
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int id = intent.getIntExtra(EXTRA_SEND_ID, -1);
                finish(id, mapSentResult(getResultCode()));
            }
        };
        IntentFilter sentFilter = new IntentFilter(getSentAction(ctx));
        smsReceiver = new SMSReceiver();
        IntentFilter smsFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(sentReceiver, sentFilter, Context.RECEIVER_NOT_EXPORTED);
            // SMS_RECEIVED is a protected broadcast sent by the telephony process (another uid),
            // which a non-exported receiver would not get.
            ctx.registerReceiver(smsReceiver, smsFilter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(sentReceiver, sentFilter);
            ctx.registerReceiver(smsReceiver, smsFilter);
        }
        registeredContext = ctx;
    }

    public synchronized void destroy(Activity a) {
        if (a == null || a != owner || registeredContext == null) {
            return;
        }
        unregister(registeredContext, sentReceiver);
        unregister(registeredContext, smsReceiver);
        sentReceiver = null;
        smsReceiver = null;
        registeredContext = null;
        owner = null;
    }

    public void sendSMS(String port, String text, OnSMSEventListener l) {
        final int id;
        synchronized (this) {
            id = nextSendId++;
            pendingSends.put(id, new PendingSend(l));
        }
        if (!AlriTraUtil.isValidSIM()) {
            SDKLog.e("sendSMS: no valid SIM");
            finish(id, RESULT_NO_SERVICE);
            return;
        }
        Context ctx;
        synchronized (this) {
            ctx = registeredContext;
        }
        if (ctx == null) {
            ctx = AlriTraUtil.getContext();
        }
        if (ctx == null) {
            SDKLog.e("sendSMS: no context");
            finish(id, RESULT_FAILED);
            return;
        }
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finish(id, RESULT_TIMEOUT);
            }
        };
        synchronized (this) {
            PendingSend pending = pendingSends.get(id);
            if (pending != null) {
                pending.timeout = timeout;
            }
        }
        handler.postDelayed(timeout, SEND_TIMEOUT_MS);
        try {
            Intent sent = new Intent(getSentAction(ctx));
            sent.setPackage(ctx.getPackageName());
            sent.putExtra(EXTRA_SEND_ID, id);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent sentPI = PendingIntent.getBroadcast(ctx, id, sent, flags);
            SmsManager.getDefault().sendTextMessage(port, null, text, sentPI, null);
        } catch (Exception e) {
            SDKLog.e("sendSMS failed", e);
            finish(id, RESULT_FAILED);
        }
    }

    private static String getSentAction(Context ctx) {
        return ctx.getPackageName() + ".SMS_SENT";
    }

    private static int mapSentResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            return RESULT_SENT;
        }
        if (resultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
            return RESULT_NO_SERVICE;
        }
        return RESULT_FAILED;
    }

    /** Reports the send once; later reports for the same id are ignored. Delivers on main. */
    private void finish(int id, final int resultCode) {
        final PendingSend pending;
        synchronized (this) {
            pending = pendingSends.remove(id);
        }
        if (pending == null) {
            return;
        }
        if (pending.timeout != null) {
            handler.removeCallbacks(pending.timeout);
        }
        if (pending.listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pending.listener.onResult(resultCode);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pending.listener.onResult(resultCode);
                }
            });
        }
    }

    private static void unregister(Context ctx, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            ctx.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
