/*
 * Runs the SDK's login flow. It fetches the enabled login methods from the server, or builds them
 * from local SDK data strings when that fails. It then forces a named third-party login, resumes
 * the remembered login type, or opens the login-choice screen. Third-party logins and switches go
 * out as EventBus events, while the SDK's own accounts log in by stored token, guest token or SMS
 * one-key flow, with replies parsed in parseLoginResult. The last login type persists in
 * SharedPreferences under login_type, and the parsed LoginResult sits in a field that logout,
 * switchAlritra and loginSuccessV3 read.
 */
package com.alritra.gamesdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginConfigResult;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.SMSConfigResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.network.QuerySMSSend;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SMSSender;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Callbacks throughout reach back through getInstance, so they all read and write the same
 * loginResult and saved login type.
 */
public class LoginManager {

    private static LoginManager loginManager = null;

    /**
     * Assigned only in init, and only configLoginWay reads it; the other network calls fetch
     * LoginNetMsgCenter.getInstance() themselves. So login needs init to have run first.
     */
    private LoginNetMsgCenter netMsgCenter = null;
    /**
     * Holds the last parsed server login reply, set by parseLoginResult and parseLoginResultForV3
     * whatever the code, and cleared by logout. A non-null loginInfo here is what logout and
     * switchAlritra treat as being logged in.
     */
    private LoginResult loginResult = null;

    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    /**
     * Prepares local stored login data and the network message center; it has to run before login,
     * because configLoginWay dereferences netMsgCenter.
     */
    public void init() {
        LocalDataManager.getIns().init();
        netMsgCenter = LoginNetMsgCenter.getInstance();
        netMsgCenter.init();
    }

    /**
     * Entry point for login. It asks the server for the login configuration and stores it in
     * SDKWrapper when the code is 0; otherwise it stores the one built by setLocalConfig. In every
     * case configLogin then picks the route.
     */
    public void login(final Context context) {
        configLoginWay(context)
                .map(new Func1<LoginConfigResult, LoginConfig>() {
                    @Override
                    public LoginConfig call(LoginConfigResult result) {
                        // A null result or any non-zero code maps to null, so a server-side
                        // refusal reaches onNext and falls back to the local config there rather
                        // than in onError.
                        if (result != null && result.getCode() == 0) {
                            return result.loginConfig;
                        }
                        return null;
                    }
                })
                .subscribe(new Subscriber<LoginConfig>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A request or parse failure still continues into configLogin, using the
                        // locally built config.
                        SDKLog.e(throwable.toString(), throwable);
                        setLocalConfig();
                        configLogin(context);
                    }

                    @Override
                    public void onNext(LoginConfig loginConfig) {
                        if (loginConfig != null) {
                            SDKWrapper.getInstance().setLoginConfig(loginConfig);
                        } else {
                            setLocalConfig();
                        }
                        configLogin(context);
                    }
                });
    }

    /**
     * Chooses the route from the stored config. A non-empty forceLogin takes priority. Otherwise
     * the saved login type must pass validateLoginType: for example, a saved tyGuest that passes
     * goes to tyAutoLogin. A passing name other than tyAccount, tyGuest, tyOneKey, tyId or tyOld
     * goes to thirdLogin, and one that fails opens the login-choice screen. With no stored config
     * nothing happens.
     */
    private void configLogin(Context context) {
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (loginConfig != null) {
            if (!TextUtils.isEmpty(loginConfig.forceLogin)) {
                thirdLogin(context, loginConfig.forceLogin);
            } else {
                String lastLoginType = getLastLoginType();
                boolean validate = ThirdSDKManager.getIns().validateLoginType(lastLoginType);
                if (validate) {
                    if (lastLoginType.equalsIgnoreCase(AlriTraClientID.tyAccount)
                            || lastLoginType.equalsIgnoreCase(AlriTraClientID.tyGuest)
                            || lastLoginType.equalsIgnoreCase(AlriTraClientID.tyOneKey)
                            || lastLoginType.equalsIgnoreCase("tyId")
                            || lastLoginType.equalsIgnoreCase("tyOld")) {
                        tyAutoLogin();
                    } else {
                        thirdLogin(context, lastLoginType);
                    }
                } else {
                    showLoginWays();
                }
            }
        }
    }

    /**
     * Builds the fallback LoginConfig from string data held by SDKWrapper and stores it there,
     * replacing any earlier config.
     */
    private void  setLocalConfig() {
        LoginConfig loginConfig = new LoginConfig();
        String alritraLoginSDK = SDKWrapper.getInstance().getStringData("alritra_login_sdk");
        String alritraForceLoginSDK = SDKWrapper.getInstance().getForceLoginSDKName();
        String singleLogin  = SDKWrapper.getInstance().getStringData("single_login");
        String tips = SDKWrapper.getInstance().getStringData("alritra_login_tips");

        // isForCP switches the SDK's own account login off.
        if (SDKWrapper.getInstance().isForCP()) {
            loginConfig.account = false;
        } else {
            //默认开启账号注册登陆功能
            loginConfig.account = true;
        }

        // A named force-login SDK clears local and makes configLogin call thirdLogin with that
        // name directly.
        if (!TextUtils.isEmpty(alritraForceLoginSDK)) {
            loginConfig.forceLogin = alritraForceLoginSDK;
            loginConfig.local = false;
        } else {
            loginConfig.local = true;
        }


        // single is set only when single_login has text. A case-insensitive "true" sets it true,
        // any other text such as "yes" sets it false, and an empty value leaves the LoginConfig
        // default.
        if (!TextUtils.isEmpty(singleLogin)) {
            if (Boolean.TRUE.toString().equalsIgnoreCase(singleLogin)) {
                loginConfig.single = true;
            } else {
                loginConfig.single = false;
            }
        }

        if (!TextUtils.isEmpty(tips)) {
            loginConfig.tips = tips;
        }

        // Each comma-separated entry keeps only the part before its first underscore, so
        // "abc_2,def" yields names "abc" and "def". Every name needs a label from ThirdSDKManager.
        // A missing label throws NullPointerException, which stops the method before
        // setLoginConfig, leaving the earlier config in place.
        if (!TextUtils.isEmpty(alritraLoginSDK)) {
            String[] sdks = alritraLoginSDK.split(",");
            loginConfig.sdks = new ArrayList<>();
            LoginConfig.SdkInfo sdkInfo = null;
            for (String sdk : sdks) {
                sdkInfo = new LoginConfig.SdkInfo();
                if (sdk.contains("_")) {
                    sdkInfo.name = sdk.split("_")[0];
                } else {
                    sdkInfo.name = sdk;
                }
                sdkInfo.label = ThirdSDKManager.getIns().getSDKLabel(sdkInfo.name);
                if (TextUtils.isEmpty(sdkInfo.label)) {
                    throw new NullPointerException("sdk:" + sdkInfo.name + ".label == null");
                }
                sdkInfo.force = false;
                loginConfig.sdks.add(sdkInfo);
            }
        }


        SDKWrapper.getInstance().setLoginConfig(loginConfig);
    }


    /**
     * Joins the bundled third-party SDK names into a comma list and sends it with the config
     * request; for example [a, b] becomes "a,b". A null or empty list sends an empty string. The
     * JSON reply is mapped to a LoginConfigResult.
     */
    public Observable<LoginConfigResult> configLoginWay(final Context context) {
        StringBuilder sb = new StringBuilder("");
        List<String> sdkNames = ThirdSDKManager.getIns().getSdkNames();
        if (sdkNames != null && sdkNames.size() > 0) {
            for (String sdk : sdkNames) {
                sb.append(sdk).append(",");
            }
            // Reached only after at least one name was appended, so a trailing comma is always
            // present to delete.
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        return netMsgCenter
                .configLoginWay(context, sb.toString())
                .compose(new Observable.Transformer<JSONObject, LoginConfigResult>() {
                    @Override
                    public Observable<LoginConfigResult> call(Observable<JSONObject> json) {
                        if (json != null) {
                            return json.map(new Func1<JSONObject, LoginConfigResult>() {
                                @Override
                                public LoginConfigResult call(JSONObject result) {
                                    return new LoginConfigResult().parse(result);
                                }
                            });
                        }
                        return null;
                    }
                });
    }

    /**
     * Reads every stored LocalLoginData row from Realm on the io scheduler and handles the outcome
     * on the main thread. Stored rows go to alritraLogin. An empty store opens the login-choice
     * screen for CP builds and otherwise starts the v3 tyAccount flow, which is also what any
     * error leads to.
     */
    private void tyAutoLogin() {
        Observable.create(new Observable.OnSubscribe<ArrayList<LocalLoginData>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LocalLoginData>> subscriber) {
                // The Realm instance is opened and closed within this background call. The rows
                // are wrapped in a new ArrayList before close, and null is emitted when there are
                // none.
                Realm realm = Realm.getDefaultInstance();
                RealmResults<LocalLoginData> localLoginDatas = realm.allObjects(LocalLoginData.class);
                localLoginDatas.load();
                if (localLoginDatas.size() > 0) {
                    subscriber.onNext(new ArrayList<>(localLoginDatas));
                } else {
                    subscriber.onNext(null);
                }
                realm.close();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<LocalLoginData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(throwable.getLocalizedMessage(), throwable);
                        LoginManagerV3.getInstance().tyAccount();
                    }

                    @Override
                    public void onNext(ArrayList<LocalLoginData> localLoginDatas) {
                        if (localLoginDatas != null && localLoginDatas.size() > 0) {
                            getInstance().alritraLogin(SDKWrapper.getInstance().getAct(), localLoginDatas);
                        } else {
                            if (SDKWrapper.getInstance().isForCP()) {
                                LoginManager.getInstance().showLoginWays();
                            } else {
                                LoginManagerV3.getInstance().tyAccount();
                            }
                        }
                    }
                });
    }

    /**
     * Returns false and only logs an error when the name isn't a bundled login type. Otherwise it
     * saves the name as the last login type before publishing THIRD_LOGIN with the game's login
     * listener and the context. That saved type is what configLogin resumes on the next login
     * call.
     */
    public boolean thirdLogin(Context context, String sdkName) {
        boolean validate = ThirdSDKManager.getIns().validateLoginType(sdkName);
        if (validate) {
            getInstance().saveLoginType(sdkName);
            LoginEventData.Login data = new LoginEventData.Login();
            data.login = SDKCallBacks.getIns().getLoginListener();
            data.sdkName = sdkName;
            data.context = context;
            EventBus.publish("THIRD_LOGIN", data);
            SDKLog.i("third SDK Login:[" + sdkName + "]");
        } else {
            SDKLog.e("本包不存在SDK:" + sdkName);
        }
        return validate;
    }


    /**
     * Shortcut that opens binding with goSwitchActivity true and no id.
     */
    public void showBindActivity() {
        showBindActivity(true, null);
    }

    /**
     * Opens the mobile-binding screen on SDKWrapper's current activity, passing both arguments
     * through unchanged.
     */
    public void showBindActivity(boolean goSwitchActivity, String id) {
        AlriTraBindMobAct.start(SDKWrapper.getInstance().getAct(),
                goSwitchActivity, id);
    }

    /**
     * Acts only when a result with loginInfo is held. It clears that result, local login state and
     * SDKWrapper's login info, then saves an empty login type. With no login held it only shows a
     * not-logged-in toast.
     */
    public void logout() {
        if (loginResult != null && loginResult.loginInfo != null) {
            loginResult = null;
            LocalDataManager.getIns().logout();
            SDKWrapper.getInstance().clearLoginInfo();
            getInstance().saveLoginType("");
        } else {
            SDKToast.Toast("账号未登录!");
        }
    }

    /**
     * Picks who handles the switch. forceLogin is used if it validates, else the last saved login
     * type, else the SDK's own account switching in switchAlritra. With no stored config nothing
     * happens.
     */
    public void switchAccount() {
        SDKLog.i("switchAccount()");
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (loginConfig != null) {
            String switchAccountType = loginConfig.forceLogin;
            if (!ThirdSDKManager.getIns().validateLoginType(switchAccountType)) {
                switchAccountType = LoginManager.getInstance().getLastLoginType();
            }
            if (!ThirdSDKManager.getIns().validateLoginType(switchAccountType)) {
                switchAlritra();
            } else {
                switchAccount(switchAccountType);
            }
        }
    }

    /**
     * Publishes THIRD_SWITCH_ACCOUNT. Unlike thirdLogin, this event carries no context and the
     * saved login type is left unchanged.
     */
    private void switchAccount(String sdkName) {
        SDKLog.i("switchAccount(" + sdkName + ")");
        LoginEventData.Login data = new LoginEventData.Login();
        data.login = SDKCallBacks.getIns().getLoginListener();
        data.sdkName = sdkName;
        EventBus.publish("THIRD_SWITCH_ACCOUNT", data);
        SDKLog.i("switchAccount end:[" + sdkName + "]");
    }

    /**
     * Chooses the screen for switching the SDK's own account. Logged in with exactly one stored
     * account: no mobile number leads to binding with the userId, otherwise to the logout screen
     * for that account. Logged in with several stored accounts opens the switch-account screen,
     * and with none the login-choice screen. Not logged in opens the switch-account screen
     * directly.
     */
    public void switchAlritra() {
        SDKLog.i("switchAlritra");
        if (loginResult != null && loginResult.loginInfo != null) {

            if (LocalDataManager.getIns().getLocalList() != null && LocalDataManager
                    .getIns().getLocalList().size() > 0) {
                if (LocalDataManager.getIns().getLocalList().size() == 1) {

                    LocalLoginDataWrapper localLoginDataWrapper = LocalDataManager.getIns().getLocalList().get(0);

                    if (TextUtils.isEmpty(loginResult.loginInfo.mobile)) {
                        showBindActivity(true, loginResult.loginInfo.userId);
                    } else {
                        AlriTraLogoutAct.start(SDKWrapper.getInstance().getAct(), localLoginDataWrapper);
                    }

                } else {
                    AlriTraSwitchAccount.start(SDKWrapper.getInstance().getAct());
                }
            } else {
                showLoginWays();
            }
        } else {
            AlriTraSwitchAccount.start(SDKWrapper.getInstance().getAct());
        }
    }

    /**
     * The v3 flow reopens binding for that id with goSwitchActivity false. The older flow
     * publishes NET_ONEKEY_BIND_FAILED with the id for its listeners.
     */
    public void onekeyBindFailed(String id, boolean v3) {
        SDKToast.Toast("一键绑定失败!");
        if (v3) {
            showBindActivity(false, id);
        } else {
            EventBus.publish("NET_ONEKEY_BIND_FAILED", id);
        }
    }

    /**
     * dataWrapper may be null; the one-key login fallbacks pass null.
     */
    public void showMobileLogin(LocalLoginDataWrapper dataWrapper) {
        AlriTraLoginAct.start(SDKWrapper.getInstance().getAct(),dataWrapper);
    }

    public void showMobileLoginWithOutPwd() {
        AlriTraLoginAct.start(SDKWrapper.getInstance().getAct(), true);
    }

    public void showPwdLogin(LocalLoginDataWrapper data) {
        AlriTraPwdLoginAct.start(SDKWrapper.getInstance().getAct(), data);
    }

    /**
     * Writes to the app-private preferences file named after the package. commit writes
     * synchronously, so a following getLastLoginType sees the new value. Needs SDKWrapper to hold
     * an activity.
     */
    public void saveLoginType(String type) {
        Context context = SDKWrapper.getInstance().getAct();
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_type", type);
        editor.commit();
    }


    /**
     * Returns null when no type was ever saved, and an empty string after logout.
     */
    public String getLastLoginType() {
        Context context = SDKWrapper.getInstance().getAct();
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("login_type", null);
    }

    /**
     * Reports code 2 with an empty message to the game's login listener after recording tySingle.
     */
    public void singleLogin() {
        getInstance().saveLoginType("tySingle");
        SDKCallBacks.getIns().getLoginListener().callback(2, "");
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Resumes the SDK's own login when stored accounts exist. If tyGuestPro is bundled, a saved
     * type that is non-empty, not tyGuestPro and itself bundled is rerun through
     * SDKAPI.thirdLogin. Anything else saves tyGuestPro and logs in from local data. Without
     * tyGuestPro, the saved type is kept only if it equals tyOneKey ignoring case; otherwise tyId
     * replaces it, so a saved tyOld becomes tyId. A null SDK list does nothing, and no accounts
     * opens the login-choice screen.
     */
    public void alritraLogin(Context context,ArrayList<LocalLoginData> localLoginDatas) {
        if (localLoginDatas != null && localLoginDatas.size() > 0) {
            List<String> sdks = ThirdSDKManager.getIns().getSdkNames();
            if (sdks != null) {
                if (sdks.contains(AlriTraClientID.tyGuestPro)) {
                    String lastType = LoginManager.getInstance().getLastLoginType();
                    if (!TextUtils.isEmpty(lastType)
                            && !lastType.equals(AlriTraClientID.tyGuestPro)
                            && sdks.contains(lastType)) {
                        SDKAPI.getIns().thirdLogin(context, lastType);
                    } else {
                        LoginManager.getInstance().saveLoginType(AlriTraClientID.tyGuestPro);
                        LoginManager.getInstance().loginByLocalData(context);
                    }
                } else {
                    String lastType = LoginManager.getInstance().getLastLoginType();
                    boolean validate = false;
                    if (!TextUtils.isEmpty(lastType)
                            && (AlriTraClientID.tyOneKey.equalsIgnoreCase(lastType)
                            || AlriTraClientID.tyOneKey.equalsIgnoreCase(lastType)
                            || AlriTraClientID.tyOneKey.equalsIgnoreCase(lastType))) {
                        validate = true;
                    }
                    if (!validate) {
                        lastType = "tyId";
                    }
                    getInstance().saveLoginType(lastType);
                    getInstance().loginByLocalData(context);
                }
            }
        } else {

            LoginManager.getInstance().showLoginWays();

        }
    }

    /**
     * Uses the most recently used stored account. A non-empty token goes to loginByToken, an
     * account without one opens the login-choice screen, and no stored account starts a tyGuest
     * login through SDKAPI.
     */
    public void loginByLocalData(final Context context) {
        LocalLoginDataWrapper dataWrapper = LocalDataManager.getIns().getLastLoginInfo();
        if (dataWrapper != null) {
            if (!TextUtils.isEmpty(dataWrapper.getToken())) {
                loginByToken(context, dataWrapper.getToken());
            } else {
                LoginManager.getInstance().showLoginWays();
            }
        } else {
            SDKAPI.getIns().thirdLogin(context, AlriTraClientID.tyGuest);
        }
    }

    /**
     * Requests a guest token. Code 0 continues with loginByToken, any other code only shows the
     * server message, and a request error opens the login-choice screen.
     */
    public void guestLogin(final Context context) {
        LoginNetMsgCenter.getInstance().loginGuest(context)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(throwable.getLocalizedMessage(), throwable);
                        LoginManager.getInstance().showLoginWays();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        TokenResult result = new TokenResult().parse(jsonObject);
                        if (result.getCode() != 0) {
                            SDKToast.Toast(result.getInfo());
                        } else {
                            LoginManager.getInstance().loginByToken(context, result.token);
                        }
                    }
                });
    }

    /**
     * Sends the token and hands the raw JSON text to parseLoginResult together with the token. The
     * code 17 branch needs that token to find the stored account.
     */
    public void loginByToken(final Context context, final String token) {
        LoginNetMsgCenter.getInstance().loginByToken(context, token)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only network errors reopen the login-choice screen; any other error ends
                        // the flow here.
                        if (SDKWrapper.getInstance().isNetWorkError(throwable)) {
                            LoginManager.getInstance().showLoginWays();
                        }
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        SDKLog.i("JSON", json.toString());
                        LoginManager.getInstance().parseLoginResult(context, json.toString(), token);
                    }
                });
    }

    /**
     * Recovery for code 17. Only an old-format stored account with both id and password is
     * re-bound through requestBindTyIDCode, and the reply goes to parseTokenResult. Request errors
     * toast and open the login-choice screen, as do every other stored-account case. An empty
     * token does nothing.
     */
    private void tokenInvalidate(final Context context, final String token) {
        if (!TextUtils.isEmpty(token)) {
            LocalLoginDataWrapper dataWrapper = LocalDataManager.getIns().getUserInfoWrapperByToken(token);
            if (dataWrapper != null) {
                if (dataWrapper.isOldData()) {

                    if (!TextUtils.isEmpty(dataWrapper.getId()) && !TextUtils.isEmpty(dataWrapper.getPwd())) {

                        LoginNetMsgCenter.getInstance().requestBindTyIDCode(context, dataWrapper.getPhone(), dataWrapper.getId(), dataWrapper.getPwd())
                                .subscribe(new Subscriber<JSONObject>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        SDKLog.e(throwable.getLocalizedMessage(), throwable);
                                        SDKToast.Toast(throwable.getMessage());
                                        LoginManager.getInstance().showLoginWays();
                                    }

                                    @Override
                                    public void onNext(JSONObject json) {
                                        LoginManager.getInstance().parseTokenResult(json,context);
                                    }
                                });
                    } else {
                        LoginManager.getInstance().showLoginWays();
                    }
                } else {
                    LoginManager.getInstance().showLoginWays();
                }
            } else {
                LoginManager.getInstance().showLoginWays();
            }
        }
    }

    /**
     * Code 0 retries loginByToken with the newly issued token; every other code only shows the
     * server message.
     */
    private void parseTokenResult(JSONObject json,Context context) {
        TokenResult result = new TokenResult().parse(json);
        switch (result.getCode()) {
            case 0:
                LoginManager.getInstance().loginByToken(context, result.token);
                break;
            default:
                SDKToast.Toast(result.getInfo());
                break;
        }
    }


    /**
     * The reply is parsed into the loginResult field before branching, so the field holds failed
     * results too. Code 0 saves the login to SDKWrapper and local data, reports success to the
     * game and closes all SDK activities.
     */
    public void parseLoginResult(final Context context, String result, final String token) {
        loginResult = new LoginResult().parse(result);
        switch (loginResult.getCode()) {
            case 0:
                SDKWrapper.getInstance().saveLoginInfo(loginResult);
                LocalDataManager.getIns().saveLoginInfo(loginResult);
                SDKCallBacks.getIns().loginSuccess(loginResult);
                ActivityStack.getInstance().finishAll();
                break;
            // server recommends changing the password
            case 19:
                SDKToast.Toast(loginResult.getInfo());
                LoginManager.getInstance().recommendChangPassword(context, loginResult);
                break;
            // token no longer valid
            case 17:
                SDKToast.Toast(loginResult.getInfo());
                tokenInvalidate(context, token);
                break;
            // Any other code shows the message and passes the reply's JSON to the game's
            // loginFailed callback.
            default:
                SDKToast.Toast(loginResult.getInfo());
                SDKCallBacks.getIns().loginFailed(loginResult.getJson());
                break;
        }

    }

    /**
     * Shows the server message in a two-button dialog. Button 0 opens password reset and button 1
     * the login-choice screen, and either button dismisses the dialog. Closing it also opens the
     * login-choice screen.
     */
    private void recommendChangPassword(final Context context, final LoginResult loginResult) {
        DialogFactory.createTwoButtonsDialog(context, "提示", loginResult.getInfo(), "确定", "取消", new SDKDialog.Two() {
            @Override
            public void onButtonClick(Dialog dialog, int button) {
                switch (button) {
                    case 0:
                        AlriTraResetPwdAct.start(context);
                        break;
                    case 1:
                        LoginManager.getInstance().showLoginWays();
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onClose() {
                LoginManager.getInstance().showLoginWays();
            }
        });
    }

    /**
     * Variant used by the v3 flow. On code 0 it saves the login like parseLoginResult but doesn't
     * notify the game, and it returns a wrapper read from the saved record. Other codes return
     * null. loginSuccessV3 later reports the result kept in loginResult.
     */
    public LocalLoginDataWrapper parseLoginResultForV3(String result) {
        loginResult = new LoginResult().parse(result);
        LocalLoginDataWrapper dataWrapper = null;
        if (loginResult != null && loginResult.getCode() == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            LocalLoginData data = LocalDataManager.getIns().saveLoginInfo(loginResult);
            dataWrapper = new LocalLoginDataWrapper();
            dataWrapper.read(data);
        }
        return dataWrapper;
    }

    public void loginSuccessV3() {
        SDKCallBacks.getIns().loginSuccess(loginResult);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Opens the login-choice screen on SDKWrapper's current activity.
     */
    public void showLoginWays() {
        AlriTraPreLoginAct.start(SDKWrapper.getInstance().getAct());
    }

    /**
     * One-key login. It fetches an SMS config, and on code 0 with a config present sends the SMS
     * through onSMSConfigBack in login mode. Any other reply, or an error, opens the mobile login
     * screen with no account.
     */
    public void onekeyLogin(final Context context) {
        LoginNetMsgCenter.getInstance()
                .smsConfigLogin(context)
                .subscribe(new Subscriber<SMSConfigResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(throwable.getLocalizedMessage(), throwable);
                        LoginManager.getInstance().showMobileLogin(null);
                    }

                    @Override
                    public void onNext(SMSConfigResult result) {
                        if (result != null && result.getCode() == 0) {
                            SMSConfigInfo info = result.configInfo;
                            if (info != null) {
                                LoginManager.getInstance().onSMSConfigBack(context, info, true);
                            } else {
                                LoginManager.getInstance().showMobileLogin(null);
                            }
                        } else {
                            LoginManager.getInstance().showMobileLogin(null);
                        }
                    }
                });
    }

    /**
     * Entry for the older flow: v3 false means failures publish NET_ONEKEY_BIND_FAILED.
     */
    public void oneKeyBindMobile(final Context context,
                                 final LocalLoginDataWrapper dataWrapper
    ) {
        oneKeyBindMobile(context, dataWrapper, false);
    }

    /**
     * With no account it opens binding directly. Otherwise it requests an SMS binding config with
     * the account's token, id and password. The id is captured first so each failure path can pass
     * it to onekeyBindFailed.
     */
    public void oneKeyBindMobile(final Context context,
                                 final LocalLoginDataWrapper dataWrapper, final boolean v3
    ) {
        if (dataWrapper == null) {
            LoginManager.getInstance().showBindActivity(false, null);
        } else {
            final String id = dataWrapper.getId();
            LoginNetMsgCenter.getInstance()
                    .smsConfigBind(context, dataWrapper.getToken(), dataWrapper.getId(), dataWrapper.getPwd())
                    .subscribe(new Subscriber<SMSConfigResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            SDKLog.e(throwable.getLocalizedMessage(), throwable);
                            LoginManager.getInstance().onekeyBindFailed(id, v3);
                        }

                        @Override
                        public void onNext(SMSConfigResult result) {
                            if (result != null && result.getCode() == 0) {
                                SMSConfigInfo info = result.configInfo;
                                if (info != null) {
                                    LoginManager.getInstance().onSMSConfigBack(context, info, false, v3, id);
                                } else {
                                    LoginManager.getInstance().onekeyBindFailed(id, v3);
                                }
                            } else {
                                LoginManager.getInstance().onekeyBindFailed(id, v3);
                            }
                        }
                    });
        }
    }

    /**
     * Public form that always runs without the v3 flag or an id.
     */
    public void onSMSConfigBack(final Context context,
                                final SMSConfigInfo configInfo,
                                final boolean isLogin) {
        onSMSConfigBack(context, configInfo, isLogin, false, null);
    }

    /**
     * Sends the configured SMS and reacts to the sender's result code. Code 1 builds a
     * QuerySMSSend with the same context, config, flags and id and runs query, then returns before
     * the fallback. Codes 0, 2 and 3 log, and those and any other code reach the fallback. In
     * login mode it toasts and opens the no-password mobile login; in bind mode it goes to
     * onekeyBindFailed.
     */
    private void onSMSConfigBack(final Context context,
                                 final SMSConfigInfo configInfo,
                                 final boolean isLogin,
                                 final boolean v3 , final String id) {
        SMSSender.getIns().sendSMS(configInfo.port, configInfo.sms, new SMSSender.OnSMSEventListener() {
            @Override
            public void onResult(int resultCode) {
                switch (resultCode) {
                    case 0:
                        SDKLog.e("短信发送失败!");
                        break;
                    case 1:
                        SDKLog.i("短信发送成功!");
                        QuerySMSSend query = new QuerySMSSend(context, configInfo, isLogin, v3 , id );
                        query.query();
                        return;
                    case 2:
                        SDKLog.e("短信发送超时!");
                        break;
                    case 3:
                        SDKLog.e("服务当前不可用!");
                        break;
                }
                if (resultCode != 1) {
                    if (isLogin) {
                        SDKToast.Toast("一键登录失败，请输入手机号");
                        LoginManager.getInstance().showMobileLoginWithOutPwd();
                    } else {
                        LoginManager.getInstance().onekeyBindFailed(id, v3);
                    }
                }
            }
        });
    }
}
