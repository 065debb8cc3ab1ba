/*
 * Declares the Retrofit endpoints used by the login code. Each is a GET whose @Query arguments
 * become query-string pairs, and each reply arrives as an RxJava Observable of a Gson JsonObject.
 * Paths are resolved against the base URL of whichever adapter creates the service. reportUser
 * alone targets the root path and uses lower-case parameter names such as userid and clientid.
 * With Retrofit's rx support, a request is sent only when its Observable is subscribed, and a
 * query argument passed as null is left out of the URL.
 */
package com.alritra.gamesdk.login.network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public interface UserService {

    /**
     * Asks which login types the server offers for this app and device. It sends the same device
     * identifiers as guestLogin, plus clientSdk.
     */
    @GET("open/v4/user/getLoginType")
    Observable<JsonObject> configLoginWay(
            @Query("appId") String appId,
            @Query("deviceId") String deviceId,
            @Query("clientId") String clientId,
            @Query("phoneType") String phoneType,
            @Query("deviceName") String deviceName,
            @Query("mac") String mac,
            @Query("imei") String imei,
            @Query("imsi") String imsi,
            @Query("androidId") String androidId,
            @Query("iccid") String iccid,
            @Query("clientSdk") String clientSdk);

    /**
     * Creates a guest account from the device identifiers. Unlike configLoginWay, it sends no
     * clientSdk.
     */
    @GET("open/v4/user/createGuest")
    Observable<JsonObject> guestLogin(
            @Query("appId") String appId,
            @Query("deviceId") String deviceId,
            @Query("clientId") String clientId,
            @Query("phoneType") String phoneType,
            @Query("deviceName") String deviceName,
            @Query("mac") String mac,
            @Query("imei") String imei,
            @Query("imsi") String imsi,
            @Query("androidId") String androidId,
            @Query("iccid") String iccid);

    /**
     * Requests a bind code for an existing account, identified by token and userId and checked by
     * password.
     */
    @GET("open/v4/user/getGuestBindCode")
    Observable<JsonObject> getGuestBindCode(
            @Query("clientId") String clientId,
            @Query("appId") String appId,
            @Query("token") String token,
            @Query("userId") String userId,
            @Query("passwd") String passWord);

    /**
     * Calls getSmsBindCode with only the client and app ids, whatever the method name suggests.
     */
    @GET("open/v4/user/getSmsBindCode")
    Observable<JsonObject> getSmsConfig(
            @Query("clientId") String clientId,
            @Query("appId") String appId);

    /**
     * Binds the given mobile number to the account named by alritraId, checked by its password.
     */
    @GET("open/v4/user/bindByTyID")
    Observable<JsonObject> bindByTyId(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("mobile") String mobile,
            @Query("alritraId") String alritraId,
            @Query("passwd") String passwd);

    //查询短信绑定是否完成
    @GET("open/v4/user/checkSmsBindCode")
    Observable<JsonObject> checkSmsBind(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("bindOrderId") String bindOrderId);

    /**
     * Besides the fixed device fields, every entry of smsParams is added to the URL as a further
     * query pair.
     */
    @GET("open/v4/user/loginByToken")
    Observable<JsonObject> loginByToken(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("token") String token,
            @Query("phoneType") String phoneType,
            @Query("deviceName") String deviceName,
            @Query("mac") String mac,
            @Query("imei") String imei,
            @Query("imsi") String imsi,
            @Query("androidId") String androidId,
            @Query("iccid") String iccid,
            @QueryMap HashMap<String, String> smsParams);

    //玩家举报
    @GET("/")
    Observable<JsonObject> reportUser(
            @Query("act") String act,
            @Query("userid") String userid,
            @Query("clientid") String clientid,
            @Query("gameid") String gameid,
            @Query("accused_userid") String accused_userid,
            @Query("type") String type,
            @Query("sign") String sign);

    /**
     * Calls listUser for the account that holds token.
     */
    @GET("open/v4/user/listUser")
    Observable<JsonObject> listSamePhoneUser(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("token") String token);

    //发送验证码获取接口
    @GET("open/v4/user/sendSmsVerifyCode")
    Observable<JsonObject> getSmsLoginVerifyCode(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("mobile") String mobile,
            @Query("whatfor") String whatfor,
            @Query("userId") String userId);

    //短信验证
    @GET("open/v4/user/checkSmsVerifyCode")
    Observable<JsonObject> checkSmsVerifyCode(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("mobile") String mobile,
            @Query("vcode") String vcode);

    //密码修改
    @GET("open/v4/user/changePassword")
    Observable<JsonObject> changePassword(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("mobile") String mobile,
            @Query("password") String password,
            @Query("vcode") String vCode);

    //密码校验
    @GET("open/v4/user/checkPassword")
    Observable<JsonObject> checkPassword(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("mobile") String mobile,
            @Query("password") String password,
            @Query("userId") String userId);
}
