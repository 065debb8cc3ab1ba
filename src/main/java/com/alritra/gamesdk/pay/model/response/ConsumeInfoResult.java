/*
 * Reads the consumeInfo object of a consume reply into a ConsumeInfo, after ResultBase has set
 * code and info.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

/**
 * consume 的返回：{"cmd":"consume","result":{"code":0,"info":"","consumeInfo":{"prodId":".."}}}
 */
public class ConsumeInfoResult extends ResultBase<ConsumeInfoResult> {
    public ConsumeInfo consumeInfo;

    public static class ConsumeInfo {
        public String prodId;

        public ConsumeInfo() {
        }
    }

    @Override
    protected void parseResult(JSONObject result) {
        JSONObject info = result.optJSONObject("consumeInfo");
        // Without a consumeInfo object, consumeInfo stays null even when code is 0, so callers
        // must check it; a missing prodId reads as "".
        if (info == null) {
            return;
        }
        consumeInfo = new ConsumeInfo();
        consumeInfo.prodId = info.optString("prodId");
    }
}
