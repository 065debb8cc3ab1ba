/*
 * Entry point the game calls into, a lazily created singleton that forwards application, activity
 * and user actions to SDK components. The init variants take appId, clientId and the login server
 * URL from SDKWrapper data, falling back to a cached config file for the server, then run
 * onActivityCreate before SDKWrapper.init. Login, account switching and binding register the
 * callback with SDKCallBacks before handing off to LoginManager. Payment, exit, the float window
 * and most lifecycle hooks publish named events on EventBus for other modules to handle. An
 * activity restart reopens a top activity saved by AlriTraBaseActivity and persists push-message
 * extras.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKWrapper;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.feed.FeedManager;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.push.TyPushActionReceiver;
import com.alritra.gamesdk.push.model.PushMessage;
import com.alritra.gamesdk.util.AntiEmulatorUtil;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSSender;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAPI {
    /**
     * Created on the first getIns call and reused after that.
     */
    private static SDKAPI ins = null;

    public static SDKAPI getIns() {
        if(ins == null)
            ins = new SDKAPI();
        return ins;
    }

    public void init(Activity act){
        SDKLog.i("init");
        String appId = SDKWrapper.getInstance().getStringData("alritra_appId");
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        SDKLog.i(clientId);
        // A configured "ty_server_url" takes priority; the cached config file is read only when
        // that value is empty.
        String server =  getStringServer();
        if(TextUtils.isEmpty(server)) {
            server = getCachedServer();
        }

        // Integer.valueOf throws NumberFormatException if alritra_appId is missing or not numeric.
        init(act, Integer.valueOf(appId), clientId, server);
        SDKLog.i("init success");
    }

    public void init(Activity act, int appId) {
        SDKLog.i("init appId=" + appId);
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        // Puts appId into the client id. For example, with appId 9 the substring "0-hall6."
        // becomes "0-hall9."; if the substring is absent, clientId stays unchanged.
        clientId = clientId.replace("0-hall6.", "0-hall"+ appId + ".");
        SDKLog.e(clientId);
        String server =  getStringServer();
        if(TextUtils.isEmpty(server)) {
            server = getCachedServer();
        }

        init(act, appId, clientId, server);
        SDKLog.i("init appId=" + appId + " success");
    }


    private String getStringServer(){
        return SDKWrapper.getInstance().getStringData("ty_server_url");
    }

    private String getCachedServer(){
        // This built-in default is returned when the config file is missing or empty, fails to
        // parse, or has no non-empty "loginurl".
        String server = "http://login.sdk-server.example/";
        // The config path is built from the SDK buffer directory, a fixed subfolder and a file
        // named config.txt.
        String path = SDKBufDir.GetBufDir("tuyooddz");
        String config = path + File.separator + "tuyoodanjidoudizhu_123456";
        config += File.separator + "config.txt";
        File checkPath = new File(config);
        if (checkPath.exists()) {
            String strConfig = SDKBufDir.readFile(config);
            if (!TextUtils.isEmpty(strConfig)) {
                try {
                    JSONObject json = new JSONObject(strConfig);
                    if (!TextUtils.isEmpty(json.optString("loginurl")))
                        server = json.optString("loginurl");
                } catch (JSONException e) {
                    // A parse failure is only printed, and the default server is kept.
                    e.printStackTrace();
                }
            }
        }
        return server;
    }

    public void init(Activity act, int appId, String clientId, String server) {
        SDKLog.i("init appId=" + appId + " clientId=" + clientId + "server=" + server);

        // onActivityCreate runs before SDKWrapper.init, so an ExitGame intent ends the process
        // before the wrapper is initialized; otherwise the current activity is recorded first.
        onActivityCreate(act);
        SDKWrapper.getInstance().init(act, appId, clientId, server);
        SDKLog.i("init appId=" + appId + " clientId=" + clientId + "server=" + server + " success");
    }

    public void login(SDKCallBack.Login loginListener) {
        SDKLog.i("login begin");
        // The listener is registered before login starts, so the login result can be delivered to
        // it.
        SDKCallBacks.getIns().addLoginListener(loginListener);
        LoginManager.getInstance().login(SDKWrapper.getInstance().getAct());
        SDKLog.i("login end");
    }

    public void thirdLogin(Context context ,String sdkName) {
        if(!LoginManager.getInstance().thirdLogin(context, sdkName)) {
            LoginManager.getInstance().showLoginWays();
        }
    }

    public void switchAccount(SDKCallBack.Login loginListener) {
        SDKLog.i("switchAccount");
        SDKCallBacks.getIns().addLoginListener(loginListener);
        LoginManager.getInstance().switchAccount();
    }

    public void switchAccount(String sdkName, SDKCallBack.Login loginListener) {
        SDKLog.i("switchAccount sdkName=" + sdkName);
        // sdkName只用于日志
        switchAccount(loginListener);
    }

    public void bindAccountByMobile(SDKCallBack.Login loginListener) {
        SDKCallBacks.getIns().addLoginListener(loginListener);
        // With a known uid, the bind screen opens for that uid; otherwise the no-argument variant
        // is used.
        if(!TextUtils.isEmpty(SDKWrapper.getInstance().getUid()))
        {
            LoginManager.getInstance().showBindActivity(true,SDKWrapper.getInstance().getUid());
        }
        else
        {
            LoginManager.getInstance().showBindActivity();
        }
    }

    public void logout() {
        LoginManager.getInstance().logout();
    }

    public void pay(String productId, String productName, String prodCount, SDKCallBack.Pay pay, String extraParam) {
        // Both public entry points share the private pay and differ only in ProductType:
        // CHARGE_DIRECT here, CONSUME_DIAMOND below.
        pay(productId, productName, prodCount, PayEventData.ProductType.CHARGE_DIRECT, pay, extraParam);
    }

    public void consumeDiamond(String productId, String productName, String prodCount, SDKCallBack.Pay pay, String extraParam) {
        pay(productId, productName, prodCount, PayEventData.ProductType.CONSUME_DIAMOND, pay, extraParam);
    }

    private void pay(String productId, String productName, String prodCount, PayEventData.ProductType productType, SDKCallBack.Pay pay, String extraParam) {
        // With a network connection, the request is only published as PAY_BEGIN, and the event's
        // handler must carry out the payment and invoke pay. Without one, a toast is shown and pay
        // is called at once with code -2 and null data, so pay must be non-null in that case.
        if (SDKWrapper.getInstance().isNetAvailable()) {

            PayEventData.PayReq payReq = new PayEventData.PayReq();
            payReq.prodId = productId;
            payReq.prodName = productName;
            payReq.pay = pay;
            payReq.productType = productType;
            payReq.appInfo = extraParam;
            payReq.prodCount = prodCount;
            EventBus.publish("PAY_BEGIN", payReq);
        } else {
            SDKToast.Toast("网络异常");
            pay.callback(-2, null);
        }
    }

    /**
     * 第三方sdk的其他接口
     */
    public void thirdExtend(String cmdStr, final SDKCallBack.Extend callback){
        // LoginEventData.Login serves only as a carrier here; only thirdExtendInfo and extend are
        // set.
        LoginEventData.Login data = new LoginEventData.Login();
        data.thirdExtendInfo = cmdStr;
        data.extend = callback;
        EventBus.publish("THIRD_EXTEND_INTERFACE", data);
    }

    public void exit(String sdkName, SDKCallBack.Exit exitcallBack) {
        LoginEventData.Login exitData = new LoginEventData.Login();
        exitData.exit = exitcallBack;
        exitData.sdkName = sdkName;
        EventBus.publish("THIRD_SDK_EXIT", exitData);
    }

    public void exit(final SDKCallBack.Exit exitcallBack) {

        LoginEventData.Login exitData = new LoginEventData.Login();
        exitData.exit = exitcallBack;
        // Same as the two-argument exit, except that sdkName comes from the "alritra_third_exit"
        // data value.
        exitData.sdkName = SDKWrapper.getInstance().getStringData("alritra_third_exit");
        EventBus.publish("THIRD_SDK_EXIT", exitData);

    }

    public void finalExit(String sdkName){
        LoginEventData.Login exitData = new LoginEventData.Login();
        EventBus.publish("THIRD_SDK_EXIT_FINALLY", exitData);

    }

    public void showFloatWin() {
        EventBus.publish("VIEW_FLOAT_WIN_SHOW", null);
    }

    public void hideFloatWin() {
        EventBus.publish("VIEW_FLOAT_WIN_HIDE", null);
    }

    ////////////////////////////Application回调///////////////////////
    public void onApplicationCreate(Application application) {
        SDKLog.i("onApplicationCreate");

        // APPLICATION_CREATE is published first; DataManager, ThirdSDKManager and FeedManager are
        // then initialized in that order.
        EventBus.publish("APPLICATION_CREATE", application);
        
        DataManager.getInstance().init(application);

        // 第三方库
        ThirdSDKManager.getIns().init(application);

        FeedManager.getInstance().init();

        SDKLog.i("onApplicationCreate success");

    }

    public void onAttachBaseContext(Context context, Application application){
        ThirdSDKManager.getIns().onAttachBaseContext(context, application);
    }

    private boolean shouldInit(Application application) {
        // Returns true only when a running process has both the current pid and a name equal to
        // the package name, which makes it the main process.
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////Activity回调///////////////////////////////

    public void onActivityCreate(Activity activity) {
        SDKLog.i("onActivityCreate");
        // An intent carrying ExitGame=true shuts the game down: the user-action callback gets 0 if
        // one is set, then the activity finishes, the process is killed and the VM exits, so
        // nothing after this runs.
        if (activity.getIntent().getBooleanExtra("ExitGame", false)) {
            SDKLog.i("exitGame", "handle GameActivity with ExitGame");
            if (SDKCallBacks.getIns().getUserAction() != null) {
                SDKCallBacks.getIns().getUserAction().callback(0);
            }
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            //event bus
            EventBus.publish("ACTIVITY_CREATE", activity);
            AntiEmulatorUtil.getInstance().init(activity);

            SDKWrapper.getInstance().setCurAct(activity);//记录当前的activity
            //第三方库的使用
            ThirdSDKWrapper.get().init();

            SMSSender.getIns().init(activity);

            SDKLog.i("onActivityCreate success");
        }
    }

    private void recoverState(){
        // Acts only when AlriTraBaseActivity saved a class name on a home or recent-apps press. It
        // then starts that class in the SDK's package from SDKWrapper's current activity, with the
        // saved Bundle as extras.
        if(!TextUtils.isEmpty(SDKWrapper.getInstance().getTopAct())){
            Intent top = new Intent();
            top.setComponent(new ComponentName(SDKWrapper.getInstance().getPackageName(), SDKWrapper.getInstance().getTopAct()));
            top.putExtras(SDKWrapper.getInstance().getTopData());
            SDKWrapper.getInstance().getAct().startActivity(top);
        }
    }

    public void onBackPressed(Activity act) {
        EventBus.publish("ACTIVITY_BACK_PRESSED", act);
    }

    public void onActivityDestroy(Activity activity) {
        EventBus.publish("ACTIVITY_DESTROY", activity);

        // Releases DataManager and LocalDataManager after ACTIVITY_DESTROY has been published.
        DataManager.getInstance().release();

        LocalDataManager.getIns().release();

        SMSSender.getIns().destroy(activity);
    }

    public void onActivityStop(Activity activity) {
        EventBus.publish("ACTIVITY_STOP", activity);
    }

    public void onActivityPause(Activity activity) {
        EventBus.publish("ACTIVITY_PAUSE", activity);
    }

    public void onActivityRestart(Activity activity) {
        EventBus.publish("ACTIVITY_RESTART", activity);

        // The saved top activity is reopened before the push extras are checked.
        recoverState();
        Intent intent = activity.getIntent();
        final Bundle extras = intent.getExtras();
        // Push extras count only when both "alert" and "payload" are present; "state" defaults to
        // 3 when absent, and "typushid" may be null.
        if (extras != null && extras.containsKey("alert") && extras.containsKey("payload")) {
            PushMessage msg = new PushMessage();
            msg.alert = extras.getString("alert");
            msg.typushid = extras.getString("typushid");
            msg.payload = extras.getString("payload");
            msg.state = extras.getInt("state", 3);

            // 持久化推送消息
            TyPushActionReceiver.persistPushMsg(activity, msg);
        }
    }

    public void onActivityStart(Activity activity) {
        EventBus.publish("ACTIVITY_START", activity);
    }

    public void onNewIntent(Intent intent){
        EventBus.publish("ACTIVITY_NEW_INTENT", intent);
    }

    public void onActivityResume(Activity activity) {
        EventBus.publish("ACTIVITY_RESUME", activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Packs the three arguments into one object so they travel on the bus as a single payload.
        GameEventData.ActivityResult activityResultData = new GameEventData.ActivityResult(requestCode, resultCode, data);
        EventBus.publish("ACTIVITY_RESULT", activityResultData);
    }

}
