/*
 * A singleton that builds the login-related HTTP requests on a Retrofit UserService. Each method
 * fills in the app id and client id from SDKWrapper, adds its own fields and returns an rx
 * Observable passed through TyTransformer's JSON transformer. Some methods then map the JSON into
 * a model through parse. init() must run before any request method, because userService and
 * sdkWrapper are only assigned there.
 */
package com.alritra.gamesdk.login.network;

import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.model.SMSConfigResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.model.PhoneInfo;
import com.alritra.gamesdk.util.AntiEmulatorUtil;
import com.alritra.gamesdk.util.MD5Util;
import com.alritra.gamesdk.util.AlriTraUtil;

import org.json.JSONObject;

import retrofit.Retrofit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginNetMsgCenter {
    private static LoginNetMsgCenter instance = null;
    /**
     * Taken from SDKWrapper when the singleton is first constructed, so the Retrofit instance must
     * already exist by the first getInstance call.
     */
    private Retrofit _retrofit = SDKWrapper.getInstance().getRetrofit();
    private UserService userService;
    private SDKWrapper sdkWrapper;

    public void init() {
        sdkWrapper = SDKWrapper.getInstance();
        userService = _retrofit.create(UserService.class);
    }

    /**
     * Created lazily on first call; the same instance, and so the same userService, is returned
     * afterwards.
     */
    public static LoginNetMsgCenter getInstance() {
        if (instance == null) {
            instance = new LoginNetMsgCenter();
        }
        return instance;
    }

    /**
     * Sends the device identifiers gathered by AlriTraUtil along with the caller's strSdkNames
     * string.
     */
    public Observable<JSONObject> configLoginWay(Context context, String strSdkNames) {
        return userService.configLoginWay(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId()
                , sdkWrapper.getClientId(), AlriTraUtil.getPhoneType()
                , AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac()
                , AlriTraUtil.getIMEI(), AlriTraUtil.getIMSI()
                , AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID(), strSdkNames)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }


    public Observable<JSONObject> requestBindTyIDCode(Context context, String phone, String id, String pwd) {
        return userService.bindByTyId(sdkWrapper.getAppId(), sdkWrapper.getClientId()
                , phone, id, pwd
        )
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }


    public Observable<JSONObject> listUserByToken(Context context, String token) {
        return userService.listSamePhoneUser(sdkWrapper.getAppId(), sdkWrapper.getClientId(), token)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    public Observable<JSONObject> checkSmsVerifyCode(Context context, ViewEventData.LoginClick loginClickData) {
        return userService.checkSmsVerifyCode(sdkWrapper.getAppId(), sdkWrapper.getClientId(), loginClickData.account, loginClickData.smsCode)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * The id defaults to "0" when there is no local account id. The reset screen, for example,
     * sends its typed phone with type "set_password" and id "0" unless its loginData carries
     * localLoginData.
     */
    public Observable<JSONObject> requestVerifyCode(Context context, ViewEventData.LoginClick data) {
        String id = "0";
        if (data != null && data.localLoginData != null && !TextUtils.isEmpty(data.localLoginData.getId())) {
            id = data.localLoginData.getId();
        }
        return userService.getSmsLoginVerifyCode(sdkWrapper.getAppId(), sdkWrapper.getClientId(), data.account, data.typeVerifyCode, id)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * Uses the transformer overload without a Context, unlike the other requests here.
     */
    public Observable<JSONObject> checkSmsBind(String bindId) {
        return userService.checkSmsBind(sdkWrapper.getAppId(), sdkWrapper.getClientId(), bindId)
                .compose(TyTransformer.<JSONObject>getJsonTransformer());
    }

    /**
     * Device fields come from the cached PhoneInfo rather than AlriTraUtil, plus the anti-emulator
     * map; the request is subscribed on the io scheduler.
     */
    public Observable<JSONObject> loginByToken(Context context, String token) {
        PhoneInfo phoneInfo = sdkWrapper.getPhoneInfo();
        return userService.loginByToken(sdkWrapper.getAppId(), sdkWrapper.getClientId(), token
                , phoneInfo.getPhoneType(), phoneInfo.getDeviceName(), phoneInfo.getMac()
                , phoneInfo.getIMEI(), phoneInfo.getIMSI(), phoneInfo.getAndroidId(), phoneInfo.getICCID(), AntiEmulatorUtil.getInstance().getAntiMap())
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * This service call takes the client id before the app id, the reverse of most calls here; the
     * JSON is mapped into an SMSConfigResult through parse.
     */
    public Observable<SMSConfigResult> smsConfigBind(Context context, String token, String userId, String passwd) {
        return userService.getGuestBindCode(sdkWrapper.getClientId(), sdkWrapper.getAppId(), token, userId, passwd)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(new Observable.Transformer<JSONObject,SMSConfigResult>(){
                    @Override
                    public Observable<SMSConfigResult> call(Observable<JSONObject> old) {
                        return old.map(new Func1<JSONObject, SMSConfigResult>() {
                            @Override
                            public SMSConfigResult call(JSONObject jsonObject) {
                                return new SMSConfigResult().parse(jsonObject);
                            }
                        });
                    }
                });
    }

    public Observable<SMSConfigResult> smsConfigLogin(Context context) {
        return userService.getSmsConfig(sdkWrapper.getClientId(),sdkWrapper.getAppId())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(new Observable.Transformer<JSONObject,SMSConfigResult>(){
                    @Override
                    public Observable<SMSConfigResult> call(Observable<JSONObject> old) {
                        return old.map(new Func1<JSONObject, SMSConfigResult>() {
                            @Override
                            public SMSConfigResult call(JSONObject jsonObject) {
                                return new SMSConfigResult().parse(jsonObject);
                            }
                        });
                    }
                });
    }

    public Observable<JSONObject> loginGuest(Context context) {
        return userService.guestLogin(sdkWrapper.getAppId(), AlriTraUtil.getDeviceId()
                , sdkWrapper.getClientId(), AlriTraUtil.getPhoneType()
                , AlriTraUtil.getDeviceName(), AlriTraUtil.getEncryptMac()
                , AlriTraUtil.getIMEI(), AlriTraUtil.getIMSI()
                , AlriTraUtil.getAndroidId(), AlriTraUtil.getICCID()).subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * Here the id defaults to "" rather than the "0" used by requestVerifyCode. data is read
     * without a null check, and the JSON reply is mapped into a TokenResult, whose code and token
     * the callers inspect.
     */
    public Observable<TokenResult> loginNormal(Context context, ViewEventData.LoginClick data) {
        String id = "";
        if (data.localLoginData != null && !TextUtils.isEmpty(data.localLoginData.getId())) {
            id = data.localLoginData.getId();
        }
        return userService.checkPassword(sdkWrapper.getAppId(), sdkWrapper.getClientId(), data.account, data.password,id)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(new Observable.Transformer<JSONObject,TokenResult>(){
                    @Override
                    public Observable<TokenResult> call(Observable<JSONObject> old) {
                        return old.map(new Func1<JSONObject, TokenResult>() {
                            @Override
                            public TokenResult call(JSONObject jsonObject) {
                                return new TokenResult().parse(jsonObject);
                            }
                        });
                    }
                });
    }

    /**
     * Sends the account, the new password and the SMS code together; the reset screen calls it
     * only after checking that all three are present.
     */
    public Observable<JSONObject> setPwdByVerifyCode(Context context, ViewEventData.LoginClick data) {
        return userService.changePassword(sdkWrapper.getAppId(), sdkWrapper.getClientId(), data.account, data.password, data.smsCode)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    public Observable<JSONObject> reportUser(Context context, String userId) {
        // Uses its own Retrofit built for a separate base URL instead of the shared userService.
        UserService reportServer = SDKWrapper.getInstance().getRetrofit("http://report.example").create(UserService.class);
        // signature: MD5 over the parameters wrapped in a fixed prefix/suffix
        String sign_str = String.format("report.example-api-userid=%saccused_userid=%sclientid=%sgameid=%stype=%s-report.example-api", SDKWrapper.getInstance().getUid(),userId,SDKWrapper.getInstance().getClientId(),SDKWrapper.getInstance().getAppId(),"1");
        // The hex digest of sign_str is sent as the last argument of the report request.
        String md5_sign_str =MD5Util.MD5(sign_str);

        // The type value "1" and the ids sent here are the same values placed in sign_str, so any
        // change to one must be made to the other for the signature to match the sent fields.
        return reportServer.reportUser("api.reportUser",SDKWrapper.getInstance().getUid(),SDKWrapper.getInstance().getClientId(),SDKWrapper.getInstance().getAppId(),userId,"1",md5_sign_str)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }
}
