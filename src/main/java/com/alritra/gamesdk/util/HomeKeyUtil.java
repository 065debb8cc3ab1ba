/*
 * Reports Home and Recent-apps presses to a listener by watching ACTION_CLOSE_SYSTEM_DIALOGS
 * broadcasts and reading their "reason" extra. start registers one receiver on the given context,
 * and stop unregisters it from the context it is given. start calls stop first, so restarting with
 * the same context replaces the receiver rather than adding a second one.
 */
package com.alritra.gamesdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports the Home and Recent keys through ACTION_CLOSE_SYSTEM_DIALOGS while started.
 */
public class HomeKeyUtil {

    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_RECENT_APPS = "recentapps";

    public interface HomeKeyListener {
        void onHomeClick();

        void onRecentClick();
    }

    private BroadcastReceiver receiver;

    public HomeKeyUtil() {
    }

    public void start(Context c, final HomeKeyListener l) {
        stop(c);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null listener makes the receiver a no-op; any reason other than the two keys
                // below, or a missing extra, is ignored.
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || l == null) {
                    return;
                }
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (SYSTEM_HOME_KEY.equals(reason)) {
                    l.onHomeClick();
                } else if (SYSTEM_RECENT_APPS.equals(reason)) {
                    l.onRecentClick();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33; older
        // releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            // Sent by the system server, which reaches non-exported receivers.
            c.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(receiver, filter);
        }
    }

    public void stop(Context c) {
        if (receiver == null) {
            return;
        }
        try {
            // Throws IllegalArgumentException if the receiver is not registered on this context,
            // for example when start used a different one.
            c.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        // Cleared even when unregistering failed, so a repeated stop returns early.
        receiver = null;
    }
}
