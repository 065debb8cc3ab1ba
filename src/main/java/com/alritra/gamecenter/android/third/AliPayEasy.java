/*
 * Pays an order through AlipayApp.pay and hands its result word to the SDK-wide pay callback as 0,
 * 1 or -1. init must supply the activity before alipay runs. Without it, or without an order, the
 * callback gets 1 at once and the payment app is not started. The two static helpers are shared
 * with UnionPay.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.SDKLog;

import payapp.AlipayApp;

/**
 * 支付宝支付：把订单交给支付宝，再把结果交给支付回调。
 */
public class AliPayEasy {
    private static AliPayEasy ins = null;

    private Activity activity;

    /** Needs no context: it is called during AliPayEasySDK's class initialisation. */
    public static AliPayEasy getIns() {
        if (ins == null) {
            ins = new AliPayEasy();
        }
        return ins;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void alipay(PayEventData.PayData payData) {
        if (activity == null) {
            report(1, "alipay not initialised");
            return;
        }
        if (payData.orderInfo == null) {
            report(1, "alipay: no order");
            return;
        }
        // The call's return value is the result, which is logged and reported on the same thread;
        // nothing here waits for a later callback.
        String answer = AlipayApp.pay(activity, orderText(payData.orderInfo));
        SDKLog.d("alipay result: " + answer);
        report(toCode(answer), answer);
    }

    /** The order handed to a payment app: the charge data, or the order id when there is none. */
    static String orderText(OrderInfo orderInfo) {
        return orderInfo.chargeData != null ? orderInfo.chargeData.toString() : orderInfo.platformOrderId;
    }

    /** "success" → 0, "fail" → 1, anything else (cancel) → -1. */
    static int toCode(String answer) {
        if ("success".equals(answer)) {
            return 0;
        }
        if ("fail".equals(answer)) {
            return 1;
        }
        // A null answer also ends here, so a missing result counts as cancel (-1).
        return -1;
    }

    private void report(int code, String msg) {
        // The callback is looked up when reporting, so the one currently set gets the result; with
        // none set, the result is dropped.
        SDKCallBack.Pay cb = SDKCallBacks.getIns().getPayCallback();
        if (cb != null) {
            cb.callback(code, msg);
        }
    }
}
