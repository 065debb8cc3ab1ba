/*
 * Carries, in public fields the sender fills and which start null, the callbacks, the context, the
 * third-party login name and extra information for a login-related event.
 */
package com.alritra.gamesdk.event.data;

import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * 第三方登录、切换账号、退出和扩展接口事件携带的数据。
 */
public class LoginEventData {

    public static class Login {
        public SDKCallBack.Login login;
        public String sdkName;
        public Context context;
        public SDKCallBack.Exit exit;
        public SDKCallBack.Extend extend;
        public String thirdExtendInfo;

        public Login() {
        }
    }
}
