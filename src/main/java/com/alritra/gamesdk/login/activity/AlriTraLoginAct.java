/*
 * Shows the phone and SMS-code login screen, with an optional link to password login. init reads
 * an optional saved account wrapper and a hide flag from the launch extras, then wires the account
 * watcher, the code button and the login button. Phone text flows into the shared loginData
 * object, and the code button requests a register code. The login button checks the code with the
 * server and logs in with the returned token. Back closes the screen normally when a wrapper was
 * passed, and opens the login-way chooser otherwise.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.view.CodeButton;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import io.realm.Realm;

import java.net.ConnectException;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 手机验证码登录界面
 */
public class AlriTraLoginAct extends AlriTraBaseActivity {

    /**
     * Keys for the launch extras and saved state, read back in init.
     */
    private static final String LOCAL_LOGIN_DATA = "local_login_data";
    private static final String HIDE_PWD_LOGIN = "hide_pwd_login";
    /**
     * Wrapper passed by start(Context, LocalLoginDataWrapper); it decides back behaviour and is
     * forwarded to the password screen.
     */
    private LocalLoginDataWrapper data = null;
    private Realm realm = null;
    //其他控件
    private TextView tip = null;
    private EditText sms_code = null;
    private EditText account = null;
    private CodeButton get_sms_code = null;
    private Button login_btn = null;
    private TextView pwdLogin = null;

    /**
     * Request object shared by the watcher, the code request and the SMS check.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();
    /**
     * True hides the password-login link even when the login config enables it.
     */
    private boolean hidePwd = false;

    /**
     * Passes only the hide flag, so data stays null and back opens the login-way chooser.
     */
    public static void start(Context con, boolean hide) {
        Intent login = new Intent(con, AlriTraLoginAct.class);
        login.putExtra(HIDE_PWD_LOGIN, hide);
        con.startActivity(login);
    }

    /**
     * A null wrapper is left out of the extras; the hide flag is never set here, so init keeps it
     * false.
     */
    public static void start(Context con, LocalLoginDataWrapper data) {
        SDKLog.i("AlriTraLoginAct started for local account login");
        Intent login = new Intent(con, AlriTraLoginAct.class);
        if (data != null)
            login.putExtra(LOCAL_LOGIN_DATA, data);
        con.startActivity(login);
    }

    @Override
    protected void onTopDataSaved(Bundle out) {
        // Both values are written only when data is non-null; without a wrapper this screen adds
        // nothing to the saved state.
        super.onTopDataSaved(out);
        if (data != null) {
            out.putSerializable(LOCAL_LOGIN_DATA, data);
            out.putBoolean(HIDE_PWD_LOGIN, hidePwd);
        }
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_mobile_login");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initTitle(getString("sdk_title_login"));
        // Both the intent and its extras are null-checked; without extras, data stays null and
        // hidePwd stays false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(LOCAL_LOGIN_DATA)) {
                data = (LocalLoginDataWrapper) bundle.getSerializable(LOCAL_LOGIN_DATA);
            }
            if (bundle.containsKey(HIDE_PWD_LOGIN)) {
                hidePwd = bundle.getBoolean(HIDE_PWD_LOGIN);
            }
        }

        tip = (TextView) findViewById("tip");
        sms_code = (EditText) findViewById("sms_code");
        account = (EditText) findViewById("account");
        get_sms_code = (CodeButton) findViewById("get_sms_code");
        login_btn = (Button) findViewById("login_btn");
        pwdLogin = (TextView) findViewById("pwdLogin");

        setOnClickListener(login_btn);

        // The link is shown underlined and clickable only when the config exists, account is true
        // and hidePwd is false; every other case uses INVISIBLE, which still keeps its layout
        // space.
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (loginConfig != null && loginConfig.account) {
            if (!hidePwd) {
                //配置显示并且隐藏参数为 false 的情况
                pwdLogin.setVisibility(View.VISIBLE);
                setOnClickListener(pwdLogin);
                drawUnderLine(pwdLogin, getString("login_by_password"));
            } else {
                //配置显示，但是隐藏参数为true的情况隐藏
                pwdLogin.setVisibility(View.INVISIBLE);
            }
        } else {
            //配置隐藏的情况
            pwdLogin.setVisibility(View.INVISIBLE);
        }

        // Both fields start unselected and unfocused, so neither shows the error state when the
        // screen opens.
        account.setSelected(false);
        sms_code.setSelected(false);
        account.clearFocus();
        sms_code.clearFocus();

        account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the trimmed phone and updates the field's selected state
                // without a toast.
                loginData.account = s.toString().trim();
                validateAcc(false);
            }
        });

        get_sms_code.setConditioner(new CodeButton.Conditioner() {

            @Override
            public boolean condition() {
                // Gives CodeButton the phone check, toasting the error on an invalid number.
                return validateAcc(true);
            }
        });

        get_sms_code.setListener(new CodeButton.CodeListener() {
            @Override
            public void onGetCode(int viewSate) {
                // State 0 always asks for a register code, whether or not a wrapper was passed;
                // other states are ignored.
                switch (viewSate) {
                    case 0:
                        loginData.typeVerifyCode = "register";
                        requestVerifyCode();
                        break;
                }
            }

        });


    }

    private void requestVerifyCode() {
        LoginNetMsgCenter.getInstance().requestVerifyCode(this, loginData).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Besides the toast, the code button is returned to NOMAL after a failed request.
                SDKLog.e(e.getLocalizedMessage(), e);
                if (e instanceof ConnectException) {
                    SDKToast.Toast("网络异常");
                } else {
                    SDKToast.Toast(e.getMessage());
                }

                if (get_sms_code != null) {
                    get_sms_code.setState(CodeButton.State.NOMAL);
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                VerifyCodeModel mode = new Gson().fromJson(jsonObject.toString(), VerifyCodeModel.class);
                onGetCode(mode);
            }
        });
    }

    /**
     * Code 0 toasts the info only if the echoed mobile equals the current account text; any other
     * code resets the button and toasts the info.
     */
    private void onGetCode(VerifyCodeModel mode) {
        if (mode == null) {
            return;
        }
        if (mode.getResult().getCode() == 0) {
            String phoneNum = mode.getResult().getMobile();
            if (!TextUtils.isEmpty(phoneNum) && phoneNum.equals(loginData.account)) {
                SDKToast.Toast(mode.getResult().getInfo());
            }
        } else {
            if (get_sms_code != null) {
                get_sms_code.setState(CodeButton.State.NOMAL);
            }
            SDKToast.Toast(mode.getResult().getInfo());
        }
    }

    /**
     * Checks the stored loginData.account and marks the field selected when it is invalid; doToast
     * adds the error message.
     */
    private boolean validateAcc(boolean doToast) {
        boolean va = SDKValid.validatePho(loginData.account);
        if (va) {
            account.setSelected(false);
        } else {
            account.setSelected(true);
            if (doToast)
                SDKToast.Toast(getString("sdk_input_error_00"));
        }
        return va;
    }

    /**
     * smsCode验证码是否正确
     */
    private void validateSMSCode() {
        // A nonzero code shows the info as a long toast; code 0 with a non-empty token logs in
        // through LoginManager, and code 0 without a token does nothing.
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(this, loginData).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);

                SDKToast.Toast(e.getMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.d("JSON====>" + jsonObject.toString());

                TokenResult result = new TokenResult().parse(jsonObject.toString());
                if (result.getCode() != 0) {
                    SDKToast.Toast(result.getInfo(), Toast.LENGTH_LONG);
                } else {
                    String token = result.token;
                    if (!TextUtils.isEmpty(token)) {
                        //使用token登录
                        LoginManager.getInstance().loginByToken(AlriTraLoginAct.this, token);
                    }
                }
            }
        });
    }


    @Override
    protected void onStop() {
        // Closes the realm field only when it is set and still open.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == getId("login_btn")) {
            // The SMS code is read at click time; an invalid phone stops with a toast, and an
            // empty code gets its own prompt.
            loginData.smsCode = sms_code.getText().toString().trim();
            if (validateAcc(true)) {
                if (!TextUtils.isEmpty(loginData.smsCode)) {
                    validateSMSCode();
                } else {
                    SDKToast.Toast("请输入验证码");
                }
            }
        } else if (v.getId() == getId("pwdLogin")) {// 切换到密码登录按钮.
            // Opens password login with the same wrapper, which may be null.
            AlriTraPwdLoginAct.start(this, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Whether a wrapper was passed at start decides between a normal close and the login-way
        // chooser.
        if (data != null) {//显示了上次登录账户，则是正常返回
            super.onBackPressed();
        } else {//第一次登录界面，返回则显示切换选择界面
            LoginManager.getInstance().showLoginWays();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
