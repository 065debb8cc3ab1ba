package com.alritra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.model.PhoneInfo;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * Process-wide SDK state: current activity, app/client ids, server Retrofit, the logged-in uid,
 * the login config and the screen saved at Home/Recent. Kept in memory only.
 */
public class SDKWrapper {

    private static SDKWrapper instance = null;

    private Activity act = null;
    private String appId = "";
    private String clientId = "";
    private String server = "";
    private Retrofit retrofit = null;
    private String uid = null;
    private LoginConfig loginConfig = null;
    private PhoneInfo phoneInfo = null;
    private String topAct = "";
    private Bundle topData = null;

    public static synchronized SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    /**
     * Stores the activity and ids, builds the Retrofit for server, then starts the login and pay
     * managers (LoginNetMsgCenter reads the Retrofit when it is first created).
     */
    public void init(Activity act, int appId, String clientId, String server) {
        this.act = act;
        // Stored as a decimal string, e.g. 1001 becomes "1001".
        this.appId = String.valueOf(appId);
        this.clientId = clientId;
        this.server = server;
        this.retrofit = getRetrofit(server);
        SDKLog.i("SDKWrapper init server=" + server);

        // Runs after retrofit is set above; moving it earlier would give the login side a null
        // Retrofit.
        LoginManager.getInstance().init();
        PayManager.getIns();
    }

    /** The string resource of that name, or "" when there is none. */
    public String getStringData(String name) {
        // Before any activity is stored, the Application from DataManager is used; with neither,
        // results are "".
        Context ctx = act != null ? act : DataManager.getInstance().getContext();
        if (ctx == null || name == null) {
            return "";
        }
        // getIdentifier returns 0 when no string resource has that name.
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        if (id == 0) {
            return "";
        }
        try {
            String value = ctx.getString(id);
            return value == null ? "" : value;
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public Activity getAct() {
        return act;
    }

    public void setCurAct(Activity act) {
        this.act = act;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    /** userId of the last saved login; null before login and after clearLoginInfo. */
    public String getUid() {
        return uid;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /** A Retrofit for baseUrl ("/" appended when missing) with the Gson and RxJava factories. */
    public Retrofit getRetrofit(String baseUrl) {
        String url = baseUrl;
        // Relative endpoint paths resolve against the base URL. Without the slash, a base ending
        // in "/api" would lose its last segment.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public PhoneInfo getPhoneInfo() {
        // Built once and kept for the process, so later changes to these device values are not
        // seen.
        if (phoneInfo == null) {
            phoneInfo = new PhoneInfo(AlriTraUtil.getPhoneType(), AlriTraUtil.getDeviceName(),
                    AlriTraUtil.getEncryptMac(), AlriTraUtil.getIMEI(), AlriTraUtil.getIMSI(),
                    AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID());
        }
        return phoneInfo;
    }

    public boolean isNetAvailable() {
        Context ctx = act != null ? act : DataManager.getInstance().getContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active.
        return info != null && info.isConnected();
    }

    /** Transport failures (connect, unknown host, timeout) are IOExceptions; HttpException is not. */
    public boolean isNetWorkError(Throwable t) {
        return t instanceof IOException;
    }

    public void saveLoginInfo(LoginResult r) {
        // A result without loginInfo keeps the previous uid.
        if (r != null && r.loginInfo != null) {
            uid = r.loginInfo.userId;
        }
    }

    public void clearLoginInfo() {
        uid = null;
    }

    public void setLoginConfig(LoginConfig c) {
        loginConfig = c;
    }

    /** null until LoginManager.login stored one. */
    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public String getForceLoginSDKName() {
        // "" when the resource is absent.
        return getStringData("alritra_thirdLogin");
    }

    public boolean isForCP() {
        // Only the text "true", in any case, enables it. A missing resource gives "", which is
        // false.
        return "true".equalsIgnoreCase(getStringData("alritra_for_cp"));
    }

    /** Saves the SDK screen on top (class name and its data) so it can be restored. */
    public void setTopAct(String className, Bundle data) {
        topAct = className;
        topData = data;
    }

    public String getTopAct() {
        return topAct;
    }

    /** The saved screen data; an empty Bundle when none was saved. */
    public Bundle getTopData() {
        // A new Bundle on each call when none is saved, so writes to it are not kept.
        return topData != null ? topData : new Bundle();
    }

    public String getPackageName() {
        // Needs a stored activity; before init this throws NullPointerException.
        return act.getPackageName();
    }
}
