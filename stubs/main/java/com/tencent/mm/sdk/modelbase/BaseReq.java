// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseReq (common base of the requests).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
