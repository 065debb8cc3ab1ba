/*
 * Wraps the three PayService calls. It fills in the app, client and user ids from SDKWrapper and
 * the product fields from the caller's PayReq. Each call subscribes on the io scheduler and passes
 * through TyTransformer's JSON transformer before it is returned. init must run before any
 * request, since payService and sdkWrapper stay null until then.
 */
package com.alritra.gamesdk.pay.network;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 支付相关的网络请求；结果在主线程交给订阅者。
 */
public class PayNetMsgCenter {
    private static PayNetMsgCenter instance = null;
    private PayService payService;
    private SDKWrapper sdkWrapper;

    public static PayNetMsgCenter getIns() {
        if (instance == null) {
            instance = new PayNetMsgCenter();
        }
        return instance;
    }

    /**
     * Takes the Retrofit here, not at construction: it exists only after SDKWrapper.init.
     */
    public void init() {
        sdkWrapper = SDKWrapper.getInstance();
        // Retrofit builds a PayService implementation from the interface's annotations.
        payService = sdkWrapper.getRetrofit().create(PayService.class);
    }

    public Observable<JSONObject> charge(PayEventData.PayReq req) {
        // The ids are read from SDKWrapper on every call rather than cached, so the next request
        // picks up a change of user.
        return payService.charge(sdkWrapper.getAppId(), sdkWrapper.getClientId(), sdkWrapper.getUid()
                , req.prodId, req.prodName, req.prodCount, req.appInfo)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer());
    }

    public Observable<JSONObject> consume(PayEventData.PayReq req) {
        return payService.consume(sdkWrapper.getAppId(), sdkWrapper.getClientId(), sdkWrapper.getUid()
                , req.prodId, req.prodName, req.prodCount, req.appInfo)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer());
    }

    /**
     * Adds the chosen pay type's paytype string and the channel-specific extra parameters to the
     * same product fields; data.payType must be set.
     */
    public Observable<JSONObject> order(PayEventData.PayData data, HashMap<String, String> extraParams) {
        PayEventData.PayReq req = data.payReq;
        return payService.order(sdkWrapper.getAppId(), sdkWrapper.getClientId(), sdkWrapper.getUid()
                , req.prodId, req.prodName, req.prodCount, req.appInfo
                , data.payType.paytype, extraParams)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer());
    }
}
