package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

/**
 * A reply carrying a token to log in with ("" when absent).
 */
public class TokenResult extends ResultBase<TokenResult> {
    public String token;

    @Override
    protected void parseResult(JSONObject result) {
        // A missing token gives "", not null, so callers pass it on unchecked.
        token = result.optString("token");
    }
}
