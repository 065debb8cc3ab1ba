/*
 * Connects CWeiXin to the pay and login registries and to the event bus. onApplicationCreate
 * builds the CWeiXin, registers this object for payment under the Weixin id, and registers it for
 * login under both Weixin and WeixinPay. onActivityCreate subscribes two share events that forward
 * to CWeiXin. Order responses are parsed as in the Alipay adapter and then go to AppPay. login and
 * pay need onApplicationCreate to have run first, because cWeiXin is set only there.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.event.data.WeixinShareData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.pay.model.response.OrderInfoResult4WX;

import java.util.HashMap;

/**
 * 微信支付、登录与分享
 */

public class WeiXinPaySDK extends SDKPayImpl implements SDKLogin {

    /**
     * Null until onApplicationCreate; the share handlers check for null, but login and pay do not.
     */
    private CWeiXin cWeiXin = null;

    private String sdkName = AlriTraClientID.Weixin;

    @Override
    protected void onOrderBack(PayEventData.PayData payData) {
        OrderInfoResult4WX orderInfoBack = new OrderInfoResult4WX().parse((String) payData.obj);
        if (orderInfoBack == null || orderInfoBack.getCode() != 0 || orderInfoBack.orderInfo == null) {
            DialogFactory.createOneButtonDialog(orderInfoBack.getInfo(), null);
        } else {
            payData.orderInfo = orderInfoBack.orderInfo;
            if (PaySDKs.get().getSDK(payData.payType.paytype).equals(this)) {
                pay(payData);
            }
        }
    }

    @Override
    protected HashMap<String, String> getExtraParamsMap() {
        HashMap<String, String> extraParamsMap = super.getExtraParamsMap();
        // Adds the configured WXAPPID value under the key wxappId to the base parameters from the
        // superclass.
        extraParamsMap.put("wxappId", getString("WXAPPID"));
        return extraParamsMap;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Events that arrive while cWeiXin is null are dropped, and the boolean result of SendApp
        // is discarded.
        EventBus.subscribe("WEIXIN_SHARE_URL", new EventHandler<WeixinShareData.UrlData>() {
            @Override
            public void call(WeixinShareData.UrlData urlData) {
                if(cWeiXin!=null){
                    cWeiXin.SendApp(urlData.title, urlData.des,urlData.picRes, urlData.url,urlData.type, urlData.picResPath);
                }
            }
        });
        EventBus.subscribe("WEIXIN_SHARE_PICTURE", new EventHandler<WeixinShareData.PicData>() {
            @Override
            public void call(WeixinShareData.PicData picData) {
                if(cWeiXin!=null){
                    cWeiXin.SendPicToWeChat(picData.path,picData.type);
                }

            }
        });
    }
    @Override
    public void login(LoginEventData.Login login) {
        cWeiXin.login(login.login);
    }

    @Override
    public void switchLogin(LoginEventData.Login login) {
        // A forced login name that is neither Weixin nor WeixinPay, ignoring case, switches to
        // Alritra login; a null name also takes this branch, because equalsIgnoreCase(null) is
        // false.
        if (!sdkName.equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName())
                && !AlriTraClientID.WeixinPay.equalsIgnoreCase(SDKWrapper.getInstance().getForceLoginSDKName())) {
            LoginManager.getInstance().switchAlritra();
        } else {
            login(login);
        }
    }

    @Override
    public void pay(PayEventData.PayData payData) {
        cWeiXin.AppPay(payData);
    }

    @Override
    public void onApplicationCreate(Application app) {
        cWeiXin = new CWeiXin(app);
        // Payment is registered only under sdkName, while login is registered under both ids.
        PaySDKs.get().regist(sdkName, this);
        LoginSDKs.get().regist(sdkName,this);
        LoginSDKs.get().regist(AlriTraClientID.WeixinPay,this);
    }
}
