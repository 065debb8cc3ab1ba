/*
 * Entry points that ThirdSDKWrapper calls for a login or an account switch.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * 提供登录的第三方sdk，注册在 LoginSDKs。
 */
public interface SDKLogin {
    void login(LoginEventData.Login login);

    void switchLogin(LoginEventData.Login login);
}
