/*
 * Shows the locally stored accounts so the user can switch accounts, and offers logout when a
 * session is active. init decides isLogin once from LoginManager's login result, then picks the
 * title and the logout link's visibility. onResume passes that flag to the list each time the
 * screen returns. Tapping an account goes to the reset screen if it is the current account with a
 * bound phone. Another bound account is logged in by token or shown the password screen, and an
 * unbound account opens the bind screen.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.view.AccountListView;

public class AlriTraSwitchAccount extends AlriTraBaseActivity {
    private AccountListView account_list = null;
    private TextView logout = null;
    /**
     * Set only in init, so it keeps its value when the screen resumes, even after logging in or
     * out elsewhere.
     */
    private boolean isLogin;

    public static void start(Context context) {
        Intent switchIn = new Intent(context, AlriTraSwitchAccount.class);
        context.startActivity(switchIn);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_switch");
    }

    @Override
    protected void init(Bundle savedInstanceState) {


        // Counts as logged in only when a login result exists, its loginInfo is non-null and its
        // token is non-empty; every other case is treated as a guest.
        if (LoginManager.getInstance().getLoginResult() != null) {
            LoginInfo info = LoginManager.getInstance().getLoginResult().loginInfo;
            if (info != null && !TextUtils.isEmpty(info.token)) {
                isLogin = true;
            } else {
                isLogin = false;
            }
        } else {
            isLogin = false;
        }

        if (isLogin) {
            //该View处于登陆界面可点击注销
            initTitle(getString("sdk_title_switch"));
        } else {
            //该View处于游客界面可点击登陆
            initTitle(getString("sdk_title_login"));
        }
        account_list = (AccountListView) findViewById("account_list");
        logout = (TextView) findViewById("logout");
        setOnClickListener(logout);
        if (isLogin) {
            drawUnderLine(logout, getString("sdk_logout"));
            setOnClickListener(logout);
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }

        //adapter列表项item点击事件
        account_list.setOnItemClickListener(new AccountListView.AccountListener() {
            @Override
            public void onItemClick(LocalLoginDataWrapper data, int position) {
                //这里意味着此账户已经绑定了手机号
                if (!TextUtils.isEmpty(data.getPhone())) {
                    // Matching the SDK's current uid means the tapped entry is the account already
                    // in use, so switching makes no sense and password reset is offered instead.
                    if (data.getId().equals(SDKWrapper.getInstance().getUid())) {
                        //弹出重置密码界面
                        resetPassword(data);
                    } else {
                        //使用该账号登陆
                        tryLogin(data);
                    }
                    //该账号未绑定
                } else {
                    //弹出绑定界面
                    LoginManager.getInstance().showBindActivity(true, data.getId());
                }
            }
        });
    }

    /**
     * A stored token logs in directly; without one, the user has to enter the password.
     */
    private void tryLogin(LocalLoginDataWrapper data) {
        if (!TextUtils.isEmpty(data.getToken())) {
            LoginManager.getInstance().loginByToken(AlriTraSwitchAccount.this, data.getToken());
        } else {
            //弹出登陆界面
            LoginManager.getInstance().showPwdLogin(data);
        }
    }

    /**
     * The phone number becomes the reset screen's account, which prefills and locks that field
     * there.
     */
    private void resetPassword(LocalLoginDataWrapper data) {
        ViewEventData.LoginClick clickData = new ViewEventData.LoginClick();
        clickData.account = data.getPhone();
        AlriTraResetPwdAct.start(AlriTraSwitchAccount.this, clickData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only if init has not run; the list is reloaded on every resume with the logged-in
        // flag.
        if (account_list != null) {
            account_list.setDataType(isLogin);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Logs out through the public SDK API and closes this screen.
        if (v.getId() == getId("logout")) {
            SDKAPI.getIns().logout();
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
