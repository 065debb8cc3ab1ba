package com.alritra.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Host-side device and game info: client id and product name from string resources, the scheme
 * fields a push fills in, and the battery level.
 */
public class SystemInfo {
    private static SystemInfo instance = null;

    public String clientId;
    public String product;
    public String schemeFrom;
    public String schemeParams;
    public String schemeID;
    public String schemeContent;
    /**
     * Stays 0 until the first battery broadcast with usable extras arrives.
     */
    public int batteryLevel;

    private Context mContext;

    /** One receiver for the singleton's life, so the same object is registered and unregistered. */
    public final BroadcastReceiver batteryActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 defaults mark missing extras; such broadcasts leave batteryLevel unchanged.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // A percentage, e.g. level 45 of scale 50 gives 90; integer division rounds down.
                batteryLevel = level * 100 / scale;
            }
        }
    };

    public static SystemInfo getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    /** Reads clientId (alritra_clientId) and product (alritra_product, else the package name). */
    public void gatherInfo() {
        // Before setContext nothing is read, and the fields keep their previous values, null at
        // first.
        if (mContext == null) {
            return;
        }
        clientId = getString("alritra_clientId");
        product = getString("alritra_product");
        // An absent or empty alritra_product resource falls back to the package name.
        if (product == null || product.length() == 0) {
            product = mContext.getPackageName();
        }
    }

    private String getString(String name) {
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        // getIdentifier gives 0 for a missing resource; clientId then stays null.
        if (id == 0) {
            return null;
        }
        return mContext.getString(id);
    }
}
