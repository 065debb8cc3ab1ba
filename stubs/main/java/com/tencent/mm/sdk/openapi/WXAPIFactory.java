// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory.
// The API it makes lives in memory: registration needs a non-empty app id, and every request sent
// through a registered API is appended to SENT, where a run reads what was handed to WeChat.
// WeChat never answers here (nothing in the program receives an answer).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    /** Every request handed to WeChat, in order. Tests may read and clear it. */
    public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context ctx, String appId) {
        return new MemoryApi();
    }

    private static class MemoryApi implements IWXAPI {
        private String registeredAppId;

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (registeredAppId == null || req == null) {
                return false;
            }
            SENT.add(req);
            return true;
        }
    }
}
