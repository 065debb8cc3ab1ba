package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付方式名 → 支付sdk，名字不区分大小写。
 */
public class PaySDKs {
    private static PaySDKs ins = null;

    private final Map<String, SDKPayImpl> sdks = new HashMap<String, SDKPayImpl>();
    /** Each instance once, in registration order (one sdk may sit under several names). */
    private final List<SDKPayImpl> instances = new ArrayList<SDKPayImpl>();

    public static PaySDKs get() {
        if (ins == null) {
            ins = new PaySDKs();
        }
        return ins;
    }

    public void regist(String payType, SDKPayImpl sdk) {
        // Lower-cased as in getSDK; re-registering a name replaces its sdk, but the replaced sdk
        // stays in instances.
        sdks.put(payType.toLowerCase(Locale.US), sdk);
        if (!instances.contains(sdk)) {
            instances.add(sdk);
        }
    }

    /** null when no sdk is registered under that name. */
    public SDKPayImpl getSDK(String payType) {
        if (payType == null) {
            return null;
        }
        return sdks.get(payType.toLowerCase(Locale.US));
    }

    public Collection<SDKPayImpl> all() {
        // A copy in registration order; changing it does not change the registry.
        return new ArrayList<SDKPayImpl>(instances);
    }
}
