/*
 * Base for a pay sdk. requestOrder asks the server for an order, and onOrderBack parses the reply.
 * On success it stores payData.orderInfo and calls the subclass's pay; failures reach the SDK-wide
 * pay callback with code 1. Subclasses supply the lifecycle hooks and pay, and may override
 * getExtraParamsMap to add order parameters.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 第三方支付sdk的基类：下单（THIRD_SDK_ORDER），解析订单，再交给子类支付。
 */
public abstract class SDKPayImpl {

    public abstract void onApplicationCreate(Application app);

    public abstract void onActivityCreate(Activity activity);

    public abstract void pay(PayEventData.PayData payData);

    /**
     * 向服务器下单，返回原文放在 payData.obj 里交给 onOrderBack。
     */
    public void requestOrder(final PayEventData.PayData payData) {
        PayNetMsgCenter.getIns().order(payData, getExtraParamsMap())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request reports code 1 with the exception's message as the
                        // text.
                        SDKLog.e(e.getMessage(), e);
                        report(1, e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        // The raw reply text rides in payData.obj, so onOrderBack and any override
                        // can reparse it from the same object that later carries the order.
                        payData.obj = json.toString();
                        onOrderBack(payData);
                    }
                });
    }

    /**
     * 下单成功则支付，否则提示错误并回调失败。
     */
    protected void onOrderBack(PayEventData.PayData payData) {
        OrderInfoResult4WX r = new OrderInfoResult4WX().parse((String) payData.obj);
        // Success needs both code 0 and a parsed order; code 0 without orderInfo is still treated
        // as a failure.
        if (r.getCode() == 0 && r.orderInfo != null) {
            payData.orderInfo = r.orderInfo;
            pay(payData);
        } else {
            // The server's info text is both shown in a one-button dialog and sent as the failure
            // message.
            DialogFactory.createOneButtonDialog(r.getInfo(), null);
            report(1, r.getInfo());
        }
    }

    /** 下单时附加的参数，每次一个新的空表。 */
    protected HashMap<String, String> getExtraParamsMap() {
        // A fresh map each call, so an override can fill it without affecting other orders.
        return new HashMap<String, String>();
    }

    protected String getString(String name) {
        return SDKWrapper.getInstance().getStringData(name);
    }

    /** 把结果交给 PayManager 设置的支付回调。 */
    protected void report(int code, String msg) {
        SDKCallBack.Pay cb = SDKCallBacks.getIns().getPayCallback();
        if (cb != null) {
            cb.callback(code, msg);
        }
    }
}
