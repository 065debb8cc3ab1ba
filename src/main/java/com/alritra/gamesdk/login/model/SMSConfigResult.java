package com.alritra.gamesdk.login.model;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.model.response.ResultBase;

import org.json.JSONObject;

/**
 * Reply of the one-key SMS order requests. configInfo is null unless port, sms and bindOrderId
 * are all given.
 */
public class SMSConfigResult extends ResultBase<SMSConfigResult> {
    public SMSConfigInfo configInfo;

    @Override
    protected void parseResult(JSONObject result) {
        // Reset first so a reparse of a reply missing a field cannot keep the previous order.
        configInfo = null;
        String port = result.optString("port");
        String sms = result.optString("sms");
        String bindOrderId = result.optString("bindOrderId");
        // A partial order is dropped: without port, text and order id the SMS cannot be sent or
        // polled.
        if (!TextUtils.isEmpty(port) && !TextUtils.isEmpty(sms) && !TextUtils.isEmpty(bindOrderId)) {
            SMSConfigInfo info = new SMSConfigInfo();
            info.port = port;
            info.sms = sms;
            info.bindOrderId = bindOrderId;
            configInfo = info;
        }
    }
}
