/*
 * Singleton map from login type name to SDKLogin. Names are lowercased with Locale.US on both
 * regist and lookup, so "Foo" and "foo" share one entry.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 登录方式名 → 登录sdk，名字不区分大小写。
 */
public class LoginSDKs {
    private static LoginSDKs ins = null;

    private final Map<String, SDKLogin> sdks = new HashMap<String, SDKLogin>();

    public static LoginSDKs get() {
        if (ins == null) {
            ins = new LoginSDKs();
        }
        return ins;
    }

    public void regist(String name, SDKLogin sdk) {
        // Registering a name again replaces the earlier sdk, and a null name throws here.
        sdks.put(name.toLowerCase(Locale.US), sdk);
    }

    /** null when no sdk is registered under that name. */
    public SDKLogin getSDK(String name) {
        if (name == null) {
            return null;
        }
        // Locale.US keeps the lowercasing the same on every device language, so a lookup matches
        // what regist stored.
        return sdks.get(name.toLowerCase(Locale.US));
    }
}
