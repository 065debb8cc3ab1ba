/*
 * Connects the game activity to the Lua game script. init stores the activity in a static field
 * and starts SystemInfo and the SDK with it. The finish, view-mode and notification methods encode
 * their arguments, mostly as JSON strings, and call the Lua global of the same name. openCamera
 * goes the other way: it takes a call from the script and runs GameActivity.openCamera on the UI
 * thread.
 */
package com.alritra.main;

import com.alritra.framework.util.SystemInfo;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.libs.log.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Glue between GameActivity and the game script: starts the SDK for the activity, hands results
 * to the script through Cocos2dxLuaJavaBridge, and lets the script open the camera.
 */
public class FrameworkHelper {
    private static final String TAG = FrameworkHelper.class.getSimpleName();
    /**
     * Set by init and read by openCamera, which does nothing while it is still null.
     */
    private static GameActivity sActivity = null;
    private static boolean sIsForeGround = false;

    public static void init(GameActivity activity) {
        sActivity = activity;
        SystemInfo.getInstance().setContext(activity);
        SDKAPI.getIns().init(activity);
    }

    public static void setIsForeGround(boolean foreGround) {
        sIsForeGround = foreGround;
    }

    public static void finishPickResave(boolean success, String savepath) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("finishPickResave", resultJson(success, savepath));
    }

    public static void finishOpenCamera(boolean success, String savepath) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("finishOpenCamera", resultJson(success, savepath));
    }

    /** viewMode: 1 = landscape, 0 = portrait. */
    public static void onChangeViewMode(int viewMode) {
        // Sent as decimal text, for example "1" for landscape.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onChangeViewMode", String.valueOf(viewMode));
    }

    /**
     * Example: ("hi", "id7", "{}", 3) sends an object with msg "hi", key "id7", payload "{}" and
     * state 3. A null string argument leaves its key out, because JSONObject.put with null removes
     * the key.
     */
    public static void handleRemoteNotification(String msg, String key, String payload, int state) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("key", key);
            json.put("payload", payload);
            json.put("state", state);
        } catch (JSONException e) {
            Log.e(TAG, "handleRemoteNotification " + e);
        }
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("handleRemoteNotification", json.toString());
    }

    /** Called by the game script: opens the camera; the result comes back as finishOpenCamera. */
    public static void openCamera(final String saveDir) {
        final GameActivity activity = sActivity;
        if (activity == null) {
            return;
        }
        // Posted to the UI thread, since the script's call need not arrive on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openCamera(saveDir);
            }
        });
    }

    private static String resultJson(boolean success, String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success);
            // A null path is sent as "" so the script always receives a string; for example,
            // (true, null) gives {"success":true,"path":""}.
            json.put("path", path == null ? "" : path);
        } catch (JSONException e) {
            Log.e(TAG, "resultJson " + e);
        }
        return json.toString();
    }
}
