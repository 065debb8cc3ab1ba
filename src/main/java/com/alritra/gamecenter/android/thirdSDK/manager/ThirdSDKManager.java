package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.AliPayEasySDK;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.UnionPaySDK;
import com.alritra.gamecenter.android.thirdSDK.WeiXinPaySDK;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建本包带的第三方sdk，并给出本包支持的登录方式。
 */
public class ThirdSDKManager {
    private static ThirdSDKManager ins = null;

    /** Login types handled by the SDK's own screens, not by a LoginSDKs entry. */
    private static final String[] OWN_LOGIN_TYPES = {
            AlriTraClientID.tyGuest, AlriTraClientID.tyAccount, AlriTraClientID.tyOneKey,
            AlriTraClientID.tyGuestPro, "tyId", "tyOld"
    };

    private boolean inited = false;
    private final List<String> sdkNames = new ArrayList<String>();

    public static ThirdSDKManager getIns() {
        if (ins == null) {
            ins = new ThirdSDKManager();
        }
        return ins;
    }

    /**
     * Runs once: creates the three sdks, lets each register itself, and reads the login group of
     * the alritra_clientId resource.
     */
    public void init(Application app) {
        if (inited) {
            return;
        }
        // Set before the work, so later calls do nothing even if a step below throws.
        inited = true;
        SDKLog.i("ThirdSDKManager init");

        // Created in this order, so with each registering in onApplicationCreate, PaySDKs.all()
        // lists them the same way.
        SDKPayImpl[] sdks = {new WeiXinPaySDK(), new AliPayEasySDK(), new UnionPaySDK()};
        for (SDKPayImpl sdk : sdks) {
            sdk.onApplicationCreate(app);
        }

        String clientId = "";
        int id = app.getResources().getIdentifier("alritra_clientId", "string", app.getPackageName());
        if (id != 0) {
            clientId = app.getString(id);
        }
        String[] loginTypes = new AlriTraClientID(clientId).getLoginType();
        // Null and empty entries are dropped; names keep their resource case, and later matching
        // ignores case.
        if (loginTypes != null) {
            for (String name : loginTypes) {
                if (!TextUtils.isEmpty(name)) {
                    sdkNames.add(name);
                }
            }
        }
        SDKLog.i("login sdks: " + sdkNames);
    }

    /** No sdk here has an attach hook. */
    public void onAttachBaseContext(Context base, Application app) {
    }

    /**
     * Own types are always valid; any other name must be in this package's login group and have a
     * registered login sdk.
     */
    public boolean validateLoginType(String type) {
        // A null or empty type is never valid.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (isOwnLoginType(type)) {
            return true;
        }
        // Both are needed: a group name with no registered sdk, or a registered sdk outside the
        // group, is rejected.
        return containsIgnoreCase(sdkNames, type) && LoginSDKs.get().getSDK(type) != null;
    }

    /** The string resource sdk_login_label_&lt;name&gt;, or null when there is none. */
    public String getSDKLabel(String name) {
        // name goes into the key unchanged, so its case must match the resource name; an empty
        // label counts as none.
        String label = SDKWrapper.getInstance().getStringData("sdk_login_label_" + name);
        return TextUtils.isEmpty(label) ? null : label;
    }

    /** Empty (never null) before init. */
    public List<String> getSdkNames() {
        // The live list, not a copy; callers must not modify it.
        return sdkNames;
    }

    static boolean isOwnLoginType(String type) {
        for (String own : OWN_LOGIN_TYPES) {
            if (own.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
