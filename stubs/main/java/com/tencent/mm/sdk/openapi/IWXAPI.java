// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI (the members CWeiXin calls).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
