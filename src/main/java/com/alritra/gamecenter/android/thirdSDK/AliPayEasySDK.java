/*
 * Ties the AliPayEasy helper to the pay-SDK registry. At application start it registers this
 * object under four channel names; at activity creation it initialises the helper with that
 * activity. When an order response arrives, it parses the response and hands the order to pay only
 * if the registry maps the order's pay type to this object.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.AliPayEasy;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

public class AliPayEasySDK extends SDKPayImpl {
    /**
     * Fetched at class load and fetched again in onActivityCreate; pay uses whichever value is
     * current.
     */
    private static AliPayEasy aliPayEasy = AliPayEasy.getIns();
    private String payType = "alipay";
    @Override
    public void onActivityCreate(Activity activity) {
        aliPayEasy = AliPayEasy.getIns();
        if(aliPayEasy!=null && activity!=null){
            aliPayEasy.init(activity);
        }
    }

    @Override
    public void onApplicationCreate(Application app) {
        // All four keys map to this one object, so orders for any of them reach the same handler.
        PaySDKs.get().regist("360.ali", this);
        PaySDKs.get().regist("tuyou.ali", this);
        PaySDKs.get().regist("alibig", this);
        PaySDKs.get().regist("pingxiang.ali", this);

    }

    @Override
    protected void onOrderBack(PayEventData.PayData payData) {

        OrderInfoResult4WX orderInfoBack = new OrderInfoResult4WX().parse((String) payData.obj);
        // A non-zero code or a missing orderInfo shows the response's info in a one-button dialog
        // instead of paying.
        if (orderInfoBack == null || orderInfoBack.getCode() != 0 || orderInfoBack.orderInfo == null) {
            DialogFactory.createOneButtonDialog(orderInfoBack.getInfo(), null);
        } else {
            payData.orderInfo = orderInfoBack.orderInfo;
            // If another SDK is registered for this pay type, the order info is attached to
            // payData but no payment starts here.
            if(PaySDKs.get().getSDK(payData.payType.paytype).equals(this)){
                pay(payData);
            }
        }
    }

    @Override
    public void pay(PayEventData.PayData payData) {

        aliPayEasy.alipay(payData);
    }
}
