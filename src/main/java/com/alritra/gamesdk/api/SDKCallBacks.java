package com.alritra.gamesdk.api;

import com.alritra.gamesdk.login.model.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game's login listeners and the current pay callback.
 */
public class SDKCallBacks {

    private static SDKCallBacks ins = null;

    public static SDKCallBacks getIns() {
        if (ins == null) {
            ins = new SDKCallBacks();
        }
        return ins;
    }

    private final List<SDKCallBack.Login> loginListeners = new ArrayList<SDKCallBack.Login>();

    /** Forwards every callback to all registered login listeners. */
    private final SDKCallBack.Login loginDispatcher = new SDKCallBack.Login() {
        @Override
        public void callback(int code, String msg) {
            // Iterates a copy, so a listener may add listeners during a callback without a
            // ConcurrentModificationException.
            List<SDKCallBack.Login> copy = new ArrayList<SDKCallBack.Login>(loginListeners);
            for (SDKCallBack.Login l : copy) {
                l.callback(code, msg);
            }
        }
    };

    private SDKCallBack.UserAction userAction = null;

    private SDKCallBack.Pay payCallback = null;

    /** A listener already present (or null) is ignored. */
    public void addLoginListener(SDKCallBack.Login l) {
        if (l != null && !loginListeners.contains(l)) {
            loginListeners.add(l);
        }
    }

    /** Never null: returns a dispatcher reaching every login listener. */
    public SDKCallBack.Login getLoginListener() {
        return loginDispatcher;
    }

    public SDKCallBack.UserAction getUserAction() {
        return userAction;
    }

    public void loginSuccess(LoginResult r) {
        // Code 0 with the result JSON, delivered to listeners in registration order.
        loginDispatcher.callback(0, r.getJson());
    }

    public void loginFailed(String json) {
        // Code 1; the json goes to every listener unchanged.
        loginDispatcher.callback(1, json);
    }

    public void setPayCallback(SDKCallBack.Pay p) {
        // Replaces any earlier callback; only one pay callback is held at a time.
        payCallback = p;
    }

    public SDKCallBack.Pay getPayCallback() {
        return payCallback;
    }
}
