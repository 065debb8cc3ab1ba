/*
 * Singleton list of lifecycle sdks. regist skips an instance already present by equals, and all
 * returns a copy, so a later regist does not change a list already being iterated.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要生命周期回调的sdk列表，不重复。
 */
public class LifeSDKs {
    private static LifeSDKs ins = null;

    private final List<SDKLife> sdks = new ArrayList<SDKLife>();

    public static LifeSDKs get() {
        if (ins == null) {
            ins = new LifeSDKs();
        }
        return ins;
    }

    public void regist(SDKLife sdk) {
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public List<SDKLife> all() {
        return new ArrayList<SDKLife>(sdks);
    }
}
