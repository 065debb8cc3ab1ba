/*
 * Starts a UnionPayApp payment screen for an order. Its activity result is turned into the same
 * 0/1/-1 codes as AliPayEasy.toCode. thirdSDKPay needs init first, and the outcome arrives only
 * when the host forwards onActivityResult with REQUEST_CODE. Results go to the listener given to
 * init, or else to the SDK-wide pay callback.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;

import payapp.UnionPayApp;

/**
 * 银联支付：启动银联界面，结果由 onActivityResult 带回（extra "pay_result"）。
 */
public class UnionPay {
    /** Differs from GameActivity's own request codes (1001, 10010, 10011, 10012). */
    static final int REQUEST_CODE = 10100;

    private Activity activity;
    private SDKCallBack.Pay listener;

    public UnionPay() {
    }

    /** A null listener reports to SDKCallBacks.getPayCallback(). */
    public void init(Activity activity, SDKCallBack.Pay listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void thirdSDKPay(PayEventData.PayData payData) {
        if (activity == null) {
            report(1, "unionpay not initialised");
            return;
        }
        if (payData.orderInfo == null) {
            report(1, "unionpay: no order");
            return;
        }
        // Nothing is reported here; the outcome comes later through onActivityResult.
        UnionPayApp.startPay(activity, AliPayEasy.orderText(payData.orderInfo), REQUEST_CODE);
    }

    /** Works on an instance that was never initialised: it then reports to the pay callback. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other screens and are neither reported nor
        // logged.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A null intent or a missing extra gives null, which toCode maps to -1.
        String answer = data == null ? null : data.getStringExtra("pay_result");
        SDKLog.d("unionpay result: " + answer);
        report(AliPayEasy.toCode(answer), answer);
    }

    private void report(int code, String msg) {
        SDKCallBack.Pay cb = listener != null ? listener : SDKCallBacks.getIns().getPayCallback();
        if (cb != null) {
            cb.callback(code, msg);
        }
    }
}
