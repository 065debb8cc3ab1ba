/*
 * Chains two requests: loginGuest returns a token, which is read as a TokenResult and passed to
 * loginByToken. LoginManager then parses that second reply and, on success, reports the login.
 * Both subscribers use the Activity captured at the start. Each failure branch ends at
 * LoginManager.showLoginWays: an error in either request, a non-zero guest code, or a login reply
 * that yields no account.
 */
package com.alritra.gamesdk.login.v3;

import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * First-run account flow when no account is stored: create a guest, log in with its token and
 * report success to the game. Any failure shows the login-ways screen.
 */
public class LoginManagerV3 {
    /**
     * Created on the first getInstance call and kept afterwards; the class holds no other state.
     */
    private static LoginManagerV3 instance = null;

    public static LoginManagerV3 getInstance() {
        if (instance == null) {
            instance = new LoginManagerV3();
        }
        return instance;
    }

    public void tyAccount() {
        // Read once and reused for the follow-up loginByToken request, so both calls use the same
        // context.
        final Context ctx = SDKWrapper.getInstance().getAct();
        LoginNetMsgCenter.getInstance().loginGuest(ctx)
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
                    public void onNext(JSONObject json) {
                        // A non-zero code means the guest request failed; its info text is toasted
                        // before falling back to the login-ways screen.
                        TokenResult result = new TokenResult().parse(json);
                        if (result.getCode() != 0) {
                            SDKToast.Toast(result.getInfo());
                            LoginManager.getInstance().showLoginWays();
                        } else {
                            // The token is passed on only with code 0; it is "" if the reply
                            // lacked one, because TokenResult uses optString.
                            loginByToken(ctx, result.token);
                        }
                    }
                });
    }

    private void loginByToken(Context ctx, String token) {
        LoginNetMsgCenter.getInstance().loginByToken(ctx, token)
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
                    public void onNext(JSONObject json) {
                        // A null wrapper is the failure signal here. The error text then comes
                        // from LoginManager's LoginResult, which may itself be null, in which case
                        // SDKToast receives null.
                        LocalLoginDataWrapper data = LoginManager.getInstance().parseLoginResultForV3(json.toString());
                        if (data != null) {
                            LoginManager.getInstance().loginSuccessV3();
                        } else {
                            LoginResult result = LoginManager.getInstance().getLoginResult();
                            SDKToast.Toast(result == null ? null : result.getInfo());
                            LoginManager.getInstance().showLoginWays();
                        }
                    }
                });
    }
}
