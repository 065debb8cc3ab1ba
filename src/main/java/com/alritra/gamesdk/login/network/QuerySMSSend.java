/*
 * Polls the server once a second to learn whether the SMS bind order in configInfo.bindOrderId has
 * been confirmed, and shows a loading dialog while it waits. On each tick, query() calls doQuery,
 * which advances querynums and asks LoginNetMsgCenter.checkSmsBind. Each JSON reply goes to
 * parseQueryInfo, and a true result stops the polling through takeUntil. Code 0 logs in with the
 * returned token. The bind-limit reply, a failing reply once the request limit is passed, or a
 * stream error all end in queryFailed, which branches on isLogin.
 */
package com.alritra.gamesdk.login.network;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.SMSConfigInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

public class QuerySMSSend {
    /**
     * Seconds between polls. The first poll fires at once because interval is given an initial
     * delay of 0.
     */
    private static final int INTERVAL = 1;

    /**
     * Reset to 1 by query() and incremented in doQuery before each request, so after n requests it
     * holds n + 1. Assuming each reply arrives before the next tick, the querynums > 5 check first
     * trips on the reply to the fifth request.
     */
    private int querynums = 1;
    private long start = 0;

    /**
     * Stays null until query() subscribes. doOnSubscribe creates it and closeLoading dismisses it.
     */
    private Dialog loading = null;
    private Context context;
    private SMSConfigInfo configInfo;

    /**
     * 是否是一键登录，如果是一键登录，查询到发送结果后，failed后应该展示手机登录界面
     */
    private boolean isLogin;
    private boolean forV3;
    private String id;

    public QuerySMSSend(Context context, SMSConfigInfo info, boolean isLogin, boolean forV3, String id) {
        this.context = context;
        this.configInfo = info;
        this.isLogin = isLogin;
        this.forV3 = forV3;
        this.id = id;
    }

    public void query() {
        querynums = 1;
        start = System.currentTimeMillis();

        // interval emits 0, 1, 2 and so on without end, so only takeUntil or an error stops the
        // polling. onBackpressureDrop further down drops replies the subscriber has not requested.
        Observable.interval(0, INTERVAL, TimeUnit.SECONDS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        SDKLog.i("doOnSubscribe");
                        loading = DialogFactory.loading(context);
                    }
                })
                .flatMap(new Func1<Long, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(Long aLong) {
                        // flatMap subscribes to each request as its tick arrives, so a slow reply
                        // does not hold back the next poll, and replies may overlap.
                        return doQuery(configInfo.bindOrderId);
                    }
                })
                .takeUntil(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject jsonObject) {
                        // takeUntil passes this reply downstream and completes the stream once the
                        // result is true. Completing also unsubscribes from the interval.
                        return parseQueryInfo(jsonObject);
                    }
                })
                .onBackpressureDrop()
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from any request ends the whole polling stream, so it is
                        // handled as a final failure.
                        SDKLog.e(e.getMessage(), e);
                        closeLoading();
                        queryFailed();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Logs the counter as doQuery left it, which is one ahead of the number of
                        // requests made.
                        SDKLog.i("查询短信发送状态第:[" + querynums + "]次");
                    }
                });
    }

    private Boolean parseQueryInfo(JSONObject jsonObject) {
        boolean isComplete;

        SDKLog.i(jsonObject.toString());
        TokenResult result = new TokenResult().parse(jsonObject);
        // A non-zero code means the bind is not confirmed yet. Only the bind-limit message or
        // passing the request limit turns it into a final failure; any other non-zero reply
        // returns false and polling goes on.
        if (result.getCode() != 0) {
            String info = result.getInfo();
            SDKLog.e("数据异常! code:[" + result.getCode() + "]  info:[" + (TextUtils.isEmpty(info) ? "null" : info) + "]");
            // 超过上限，或第5次查询仍未确认发送
            if ((result.getCode() == 1 && "手机号绑定账号已超过上限".equals(info)) || querynums > 5) {
                SDKToast.Toast(result.getInfo());

                queryFailed();
                isComplete = true;
                closeLoading();
            } else {
                SDKLog.i("JSON  " + jsonObject.toString());
                isComplete = false;
            }

        } else {
            isComplete = true;
            closeLoading();
            // Code 0 carries the token that finishes login, and returning true stops the poll.
            LoginManager.getInstance().loginByToken(context, result.token);
        }
        return isComplete;
    }

    /**
     * 一键登录失败时转到手机登录界面，一键绑定失败时走绑定失败流程
     */
    private void queryFailed() {
        // isLogin picks the recovery path: a one-key login falls back to the mobile login screen,
        // while a bind reports failure with id and forV3.
        if (isLogin) {
            SDKToast.Toast("一键登录失败，请输入手机号");
            LoginManager.getInstance().showMobileLoginWithOutPwd();
        } else {
            LoginManager.getInstance().onekeyBindFailed(id, forV3);
        }
    }

        private void closeLoading() {
        // parseQueryInfo and onError can both reach here. The guard covers a dialog that was never
        // created and one that is no longer showing.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    private Observable<JSONObject> doQuery(String bindId) {
        // The counter moves when the request is built, not when its reply arrives.
        querynums++;
        return LoginNetMsgCenter.getInstance().checkSmsBind(bindId);
    }

}
