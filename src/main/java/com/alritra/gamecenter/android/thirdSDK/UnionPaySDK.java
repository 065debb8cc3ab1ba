/*
 * Adapts the UnionPay helper to both the pay registry and the lifecycle registry. Application
 * start registers it in both; each activity creation builds and initialises a new UnionPay;
 * activity results and pay requests are forwarded to whichever helper is current. Resume and pause
 * do nothing.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.UnionPay;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.PayEventData;

public class UnionPaySDK extends SDKPayImpl implements SDKLife {

    /**
     * Built at class load and replaced in onActivityCreate; pay and onActivityResult use the
     * instance current at call time.
     */
    private static UnionPay unionPay =new UnionPay();

    public String sdkName = "unionpay";


    @Override
    public void onResume( Activity activity) {
        
    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult activityResultBack) {
        // Request code, result code and data intent are passed through unchanged.
        unionPay.onActivityResult(activityResultBack.requestCode, activityResultBack.resultCode, activityResultBack.data);
    }

    @Override
    public void onPause( Activity activity) {

    }

    @Override
    public void pay(PayEventData.PayData payData) {
        unionPay.thirdSDKPay(payData);
    }


    @Override
    public void onActivityCreate(Activity activity) {
        // Replacing the helper drops any state the previous UnionPay held.
        unionPay = new UnionPay();
        unionPay.init(activity,null);
    }

    @Override
    public void onApplicationCreate(Application app) {
        PaySDKs.get().regist(AlriTraClientID.unionpay, this);
        LifeSDKs.get().regist(this);
    }

}
