/*
 * Turns the result object of a loginByToken reply into a LoginInfo, after ResultBase has already
 * read code and info from that same object.
 */
package com.alritra.gamesdk.login.model;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

/**
 * Reply of loginByToken. loginInfo stays null unless the reply names a user.
 */
public class LoginResult extends ResultBase<LoginResult> {
    public LoginInfo loginInfo;

    @Override
    protected void parseResult(JSONObject result) {
        // Cleared first, so parsing a second reply into the same object cannot leave the previous
        // user's account behind.
        loginInfo = null;
        // optString gives "" for a missing key, so a reply without userId leaves loginInfo null,
        // and token, mobile and passwd fall back to "" rather than null.
        String userId = result.optString("userId");
        if (!TextUtils.isEmpty(userId)) {
            LoginInfo info = new LoginInfo();
            info.userId = userId;
            info.token = result.optString("token");
            info.mobile = result.optString("mobile");
            info.passwd = result.optString("passwd");
            loginInfo = info;
        }
    }
}
