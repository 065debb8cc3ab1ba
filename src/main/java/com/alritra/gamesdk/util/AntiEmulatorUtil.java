package com.alritra.gamesdk.util;

import android.app.Activity;
import android.os.Build;

import java.util.HashMap;

/**
 * Records simple emulator signs from android.os.Build and hands them to the login request.
 */
public class AntiEmulatorUtil {

    private static AntiEmulatorUtil instance;

    /**
     * Stays false until init runs, so getAntiMap called before init reports "0".
     */
    private boolean emulator = false;

    public static synchronized AntiEmulatorUtil getInstance() {
        if (instance == null) {
            instance = new AntiEmulatorUtil();
        }
        return instance;
    }

    public void init(Activity a) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        // Values are lower-cased before matching, so "SDK" and "Generic" also match. A missing
        // Build field counts as "" and matches nothing.
        emulator = fingerprint.startsWith("generic")
                || model.contains("sdk") || model.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
        SDKLog.i("isEmulator: " + emulator);
    }

    /**
     * A new map each call, never null, with no null keys.
     */
    public HashMap<String, String> getAntiMap() {
        HashMap<String, String> map = new HashMap<>();
        // The value is "1" or "0", never "true" or "false".
        map.put("isEmulator", emulator ? "1" : "0");
        return map;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
