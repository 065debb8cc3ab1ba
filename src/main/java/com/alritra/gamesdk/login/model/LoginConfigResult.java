package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.util.SDKLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of getLoginType. loginConfig is null unless the code is 0 and the payload reads as a
 * LoginConfig; the caller then builds the config from local settings.
 */
public class LoginConfigResult extends ResultBase<LoginConfigResult> {
    public LoginConfig loginConfig;

    @Override
    protected void parseResult(JSONObject result) {
        loginConfig = null;
        // A missing code reads as -1, so a reply without one never yields a config.
        if (result.optInt("code", -1) != 0) {
            return;
        }
        try {
            // The fields are read from the result object itself, e.g.
            // {"code":0,"account":true,"sdks":[...]}.
            LoginConfig config = new Gson().fromJson(result.toString(), LoginConfig.class);
            // An explicit null for sdks overrides the field's empty list, and callers rely on sdks
            // never being null.
            if (config != null && config.sdks == null) {
                config.sdks = new ArrayList<>();
            }
            loginConfig = config;
        } catch (JsonParseException e) {
            SDKLog.e("login config: " + e.getMessage(), e);
        }
    }
}
