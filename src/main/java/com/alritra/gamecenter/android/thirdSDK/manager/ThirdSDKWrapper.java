/*
 * Routes SDK events from EventBus to the third-party sdks. init runs after the activity is stored:
 * it starts ThirdSDKManager, subscribes the handlers once, and hands the activity to every pay
 * sdk. Login and switch events go to LoginManager flows for own types, or else to the SDKLogin
 * registered for the name. Order and pay events go to the SDKPayImpl for the pay type, and
 * lifecycle events fan out to every SDKLife. Exit and extend events are answered directly with
 * fixed codes.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.content.Context;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

/**
 * 把 SDK 的事件分发给第三方sdk：登录、切换账号、退出、下单、扩展接口和生命周期。
 */
public class ThirdSDKWrapper {
    private static ThirdSDKWrapper ins = null;

    /**
     * Only the first init subscribes. Later calls still repeat the manager init, which returns
     * early once done, and pass the new activity to the pay sdks.
     */
    private boolean subscribed = false;

    public static ThirdSDKWrapper get() {
        if (ins == null) {
            ins = new ThirdSDKWrapper();
        }
        return ins;
    }

    /**
     * Called from SDKAPI.onActivityCreate after the activity is stored. ACTIVITY_CREATE is
     * published before this runs and is not subscribed; the activity is handed to the pay sdks here.
     */
    public void init() {
        Activity act = SDKWrapper.getInstance().getAct();
        // The manager init comes before the PaySDKs loop, since that init is where the pay sdks
        // are created.
        ThirdSDKManager.getIns().init(act.getApplication());
        if (!subscribed) {
            subscribed = true;
            subscribeEvents();
        }
        // PaySDKs.all lists each instance once, so an sdk registered under several pay types gets
        // one onActivityCreate.
        for (SDKPayImpl sdk : PaySDKs.get().all()) {
            sdk.onActivityCreate(act);
        }
    }

    private void subscribeEvents() {
        EventBus.subscribe("THIRD_LOGIN", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                thirdLogin(data);
            }
        });

        EventBus.subscribe("THIRD_SWITCH_ACCOUNT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                // Own login types skip the LoginSDKs lookup, so an sdk registered under such a
                // name is never used for switching. Own types and unknown names both fall back to
                // switchAlritra.
                SDKLogin sdk = ThirdSDKManager.isOwnLoginType(data.sdkName) ? null
                        : LoginSDKs.get().getSDK(data.sdkName);
                if (sdk != null) {
                    sdk.switchLogin(data);
                } else {
                    LoginManager.getInstance().switchAlritra();
                }
            }
        });

        EventBus.subscribe("THIRD_SDK_EXIT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                // 没有第三方退出界面：code 0，由游戏自己询问玩家
                if (data.exit != null) {
                    data.exit.callback(0, "");
                }
            }
        });

        EventBus.subscribe("THIRD_SDK_EXIT_FINALLY", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                SDKLog.i("third sdk exit finally: nothing to release");
            }
        });

        EventBus.subscribe("THIRD_SDK_ORDER", new EventHandler<PayEventData.PayData>() {
            @Override
            public void call(PayEventData.PayData data) {
                // paySDK has already sent code 1 to the pay callback when nothing matches, so a
                // null here is simply skipped.
                SDKPayImpl sdk = paySDK(data);
                if (sdk != null) {
                    sdk.requestOrder(data);
                }
            }
        });

        EventBus.subscribe("THIRD_SMS_PAY", new EventHandler<PayEventData.PayData>() {
            @Override
            public void call(PayEventData.PayData data) {
                SDKPayImpl sdk = paySDK(data);
                if (sdk != null) {
                    // Unlike THIRD_SDK_ORDER, this skips the server order step and calls pay with
                    // the data as it arrived.
                    sdk.pay(data);
                }
            }
        });

        EventBus.subscribe("THIRD_EXTEND_INTERFACE", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login data) {
                // 没有sdk提供扩展命令
                if (data.extend != null) {
                    // Every extend command gets -1, with the requested info echoed in the message.
                    data.extend.callback(-1, "unsupported: " + data.thirdExtendInfo);
                }
            }
        });

        EventBus.subscribe("ACTIVITY_RESUME", new EventHandler<Activity>() {
            @Override
            public void call(Activity activity) {
                // Each lifecycle handler iterates a copy from LifeSDKs.all, so an sdk registered
                // during dispatch is first called on the next event.
                for (SDKLife sdk : LifeSDKs.get().all()) {
                    sdk.onResume(activity);
                }
            }
        });

        EventBus.subscribe("ACTIVITY_PAUSE", new EventHandler<Activity>() {
            @Override
            public void call(Activity activity) {
                for (SDKLife sdk : LifeSDKs.get().all()) {
                    sdk.onPause(activity);
                }
            }
        });

        EventBus.subscribe("ACTIVITY_RESULT", new EventHandler<GameEventData.ActivityResult>() {
            @Override
            public void call(GameEventData.ActivityResult result) {
                for (SDKLife sdk : LifeSDKs.get().all()) {
                    sdk.onActivityResult(result);
                }
            }
        });
    }

    private void thirdLogin(LoginEventData.Login data) {
        String name = data.sdkName;
        Context ctx = data.context != null ? data.context : SDKWrapper.getInstance().getAct();
        LoginManager lm = LoginManager.getInstance();
        // Order matters: the named own types are matched before the general isOwnLoginType test,
        // so only the remaining own types, tyId and tyOld, reach loginByLocalData. For example,
        // "TYGUESTPRO" leads to guestLogin.
        if (AlriTraClientID.tyGuest.equalsIgnoreCase(name)
                || AlriTraClientID.tyGuestPro.equalsIgnoreCase(name)) {
            lm.guestLogin(ctx);
        } else if (AlriTraClientID.tyAccount.equalsIgnoreCase(name)) {
            lm.showMobileLogin(null);
        } else if (AlriTraClientID.tyOneKey.equalsIgnoreCase(name)) {
            lm.onekeyLogin(ctx);
        } else if (ThirdSDKManager.isOwnLoginType(name)) {
            // tyId, tyOld: 用本地保存的账号登录
            lm.loginByLocalData(ctx);
        } else {
            SDKLogin sdk = LoginSDKs.get().getSDK(name);
            if (sdk != null) {
                sdk.login(data);
            } else {
                // A name that is neither own nor registered, null included, shows the login-way
                // chooser instead of failing.
                lm.showLoginWays();
            }
        }
    }

    /** The pay sdk of data's pay type; without one, the game's pay callback gets 1. */
    private SDKPayImpl paySDK(PayEventData.PayData data) {
        // A missing payType gives a null name, which getSDK turns into null and so into the
        // failure report below.
        String paytype = data.payType == null ? null : data.payType.paytype;
        SDKPayImpl sdk = PaySDKs.get().getSDK(paytype);
        if (sdk == null) {
            String msg = "no pay sdk: " + paytype;
            SDKLog.e(msg);
            SDKCallBack.Pay cb = SDKCallBacks.getIns().getPayCallback();
            if (cb != null) {
                cb.callback(1, msg);
            }
        }
        return sdk;
    }
}
