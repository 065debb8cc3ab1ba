/*
 * Gathers device and app identifiers for the login requests, each string getter falling back to ""
 * when the context, service or permission is missing. Context comes from getContext, which prefers
 * the SDK wrapper's activity and falls back to DataManager's stored context. getDeviceId caches
 * its first non-empty answer in a static field. It prefers ANDROID_ID and otherwise uses a random
 * UUID persisted in the "alritra_sdk" preferences.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.DataManager;

import java.util.UUID;

/**
 * Device and app facts for the login requests. Every getter returns "" rather than null.
 */
public class AlriTraUtil {

    private static final String PREFS_NAME = "alritra_sdk";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * Set only by getDeviceId and only with a non-empty id, so a call that found no context is
     * retried on the next call.
     */
    private static String deviceId;

    /**
     * The current activity, or else the Application kept by DataManager; may be null.
     */
    static Context getContext() {
        Context context = SDKWrapper.getInstance().getAct();
        if (context == null) {
            context = DataManager.getInstance().getContext();
        }
        return context;
    }

    private static TelephonyManager getTelephonyManager() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isValidSIM() {
        TelephonyManager tm = getTelephonyManager();
        try {
            // A null TelephonyManager, or a SecurityException from getSimState, both count as no
            // ready SIM.
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (SecurityException e) {
            SDKLog.e("getSimState denied", e);
            return false;
        }
    }

    public static String getVersion(Context c) {
        try {
            // Flag 0 asks for no extra package details. A missing package or a null c throws, is
            // caught below, and gives "".
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return nonNull(info.versionName);
        } catch (Exception e) {
            SDKLog.e("getVersion failed", e);
            return "";
        }
    }

    /**
     * ANDROID_ID, or else a UUID kept in SharedPreferences; stable across calls and runs.
     */
    public static synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // ANDROID_ID is tried first; the stored UUID is only read or created when it comes back
        // empty.
        String id = getAndroidId();
        if (TextUtils.isEmpty(id)) {
            Context context = getContext();
            if (context == null) {
                // Not cached, so a later call that has a context can still produce and keep a
                // stable id.
                return "";
            }
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = sp.getString(KEY_DEVICE_UUID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so later runs read back this same UUID instead of
                // creating a new one.
                sp.edit().putString(KEY_DEVICE_UUID, id).commit();
            }
        }
        deviceId = id;
        return deviceId;
    }

    public static String getPhoneType() {
        return nonNull(Build.MODEL);
    }

    public static String getDeviceName() {
        // Example: manufacturer "maker" and device "dev1" give "maker dev1". A null part becomes
        // "", leaving a stray leading or trailing space.
        return nonNull(Build.MANUFACTURER) + " " + nonNull(Build.DEVICE);
    }

    /**
     * MD5 of the Wi-Fi MAC, or "" when it cannot be read.
     */
    public static String getEncryptMac() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // The raw address is hashed by MD5Util.MD5 into 32 lowercase hex characters. A null
            // WifiInfo or an empty address gives "".
            return TextUtils.isEmpty(mac) ? "" : MD5Util.MD5(mac);
        } catch (SecurityException e) {
            SDKLog.e("getMacAddress denied", e);
            return "";
        }
    }

    public static String getIMEI() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return "";
        }
        try {
            // Permission denial is logged as a warning and turned into "", the same handling used
            // by getIMSI and getICCID.
            return nonNull(tm.getDeviceId());
        } catch (SecurityException e) {
            SDKLog.w("getDeviceId denied: " + e.getMessage());
            return "";
        }
    }

    public static String getIMSI() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return "";
        }
        try {
            return nonNull(tm.getSubscriberId());
        } catch (SecurityException e) {
            SDKLog.w("getSubscriberId denied: " + e.getMessage());
            return "";
        }
    }

    public static String getAndroidId() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        // Settings.Secure.getString returns null when the value is unset; nonNull maps that to "".
        return nonNull(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    public static String getICCID() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return "";
        }
        try {
            return nonNull(tm.getSimSerialNumber());
        } catch (SecurityException e) {
            SDKLog.w("getSimSerialNumber denied: " + e.getMessage());
            return "";
        }
    }

    /**
     * Shared by the string getters to keep their never-null rule.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
