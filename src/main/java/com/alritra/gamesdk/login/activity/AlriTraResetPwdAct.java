/*
 * Runs the password-reset screen: the user enters a phone account, a new password and an SMS code,
 * and a successful reset signs the user in with the new password. Click data given to start()
 * arrives in the intent extras and becomes loginData, which the text watchers and the submit
 * handler keep filling in. The code button asks for a code only after the account checks out.
 * Submit validates the fields, then calls setPwdByVerifyCode. If the result code is 0, it calls
 * loginNormal with the same loginData and passes the token to LoginManager.loginByToken.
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

import com.google.gson.Gson;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.PwdResetResult;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.view.CodeButton;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import org.json.JSONObject;

import rx.Subscriber;

public class AlriTraResetPwdAct extends AlriTraBaseActivity {
    private static final String KEY_CLICK_DATA = "clickData";
    /**
     * Static copy of the most recent clickData given to start(), shared by every instance;
     * onTopDataSaved writes this value rather than the instance's own loginData.
     */
    private static ViewEventData.LoginClick saved = null;
    private EditText account = null;
    private EditText password = null;
    private EditText sms_code = null;
    private CodeButton get_sms_code = null;
    private Button submit = null;
    /**
     * Form model shared by every request this screen makes: the watchers write account and
     * password, the code button writes typeVerifyCode and submit writes smsCode.
     */
    private ViewEventData.LoginClick loginData = null;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * A null clickData is still stored under the key, so init finds the key but reads null and
     * falls back to a new empty LoginClick.
     */
    public static void start(Context context, ViewEventData.LoginClick clickData) {
        saved = clickData;
        Intent intent = new Intent(context, AlriTraResetPwdAct.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CLICK_DATA, clickData);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onTopDataSaved(Bundle data) {
        super.onTopDataSaved(data);
        data.putSerializable(KEY_CLICK_DATA, saved);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Extras may be missing if the activity is started without start(); the null check below
        // guarantees loginData is non-null for the watchers and requests.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(KEY_CLICK_DATA)) {
            this.loginData = (ViewEventData.LoginClick) bundle.getSerializable(KEY_CLICK_DATA);
        }
        if (loginData == null)
            loginData = new ViewEventData.LoginClick();
        initTitle(getString("sdk_title_reset_pwd"));
        account = (EditText) findViewById("account");
        password = (EditText) findViewById("password");
        sms_code = (EditText) findViewById("sms_code");
        get_sms_code = (CodeButton) findViewById("get_sms_code");
        submit = (Button) findViewById("submit");
        // The selected state marks a field as invalid (validateAcc and validatePwd set it to
        // true), so every field starts unmarked and unfocused.
        account.setSelected(false);
        password.setSelected(false);
        sms_code.setSelected(false);
        account.clearFocus();
        password.clearFocus();
        sms_code.clearFocus();
        // A prefilled account, such as the phone passed by the switch-account screen, is locked.
        // The watcher is attached afterwards, so this setText does not fire it, and
        // loginData.account already holds the same value.
        if (loginData != null && !TextUtils.isEmpty(loginData.account)) {
            account.setText(loginData.account);
            account.setEnabled(false);
        }
        account.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Typing only toggles the error highlight (toast false); the trimmed text is what gets
            // validated and sent.
            public void afterTextChanged(Editable s) {
                loginData.account = s.toString().trim();
                validateAcc(false);
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                loginData.password = s.toString().trim();
                validatePwd(false);
            }
        });
        setOnClickListener(submit);
        // The button asks this condition before requesting a code, so an invalid phone shows a
        // toast and no request is made.
        get_sms_code.setConditioner(new CodeButton.Conditioner() {
            public boolean condition() {
                return validateAcc(true);
            }
        });
        get_sms_code.setListener(new CodeButton.CodeListener() {

            // Only code 0 is handled; the type is set before the request because requestVerifyCode
            // sends loginData.typeVerifyCode as the code type.
            public void onGetCode(int code) {
                switch (code) {
                    case 0:
                        loginData.typeVerifyCode = "set_password";
                        requestVerifyCode();
                        break;
                }
            }
        });
    }

    public int getContentLayoutId() {
        return getLayoutId("activity_find_pwd");
    }

    /**
     * The network layer sends loginData's localLoginData id, or "0" if there is none, together
     * with the account and type; the JSON reply is parsed with Gson and handed to onGetCode.
     */
    private void requestVerifyCode() {
        LoginNetMsgCenter.getInstance().requestVerifyCode(this, loginData)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(throwable.getLocalizedMessage(), throwable);
                        SDKToast.Toast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        VerifyCodeModel verifyCodeModel = new Gson().fromJson(jsonObject.toString(), VerifyCodeModel.class);
                        onGetCode(verifyCodeModel);
                    }
                });

    }

    /**
     * Validates loginData.account, not the EditText directly, so it relies on the watcher or the
     * prefill having copied the text there; it returns the result so callers can stop early.
     */
    private boolean validateAcc(boolean toast) {
        boolean accVali = SDKValid.validatePho(loginData.account);
        if (accVali) {
            account.setSelected(false);
        } else {
            account.setSelected(true);
            if (toast) {
                SDKToast.Toast(getString("sdk_input_error_00"));
            }
        }
        return accVali;
    }

    private boolean validatePwd(boolean toast) {
        boolean pwdVali = SDKValid.validatePwd(loginData.password);
        if (pwdVali) {
            password.setSelected(false);
        } else {
            password.setSelected(true);
            if (toast)
                SDKToast.Toast(getString("sdk_input_error_01"));
        }
        return pwdVali;
    }

    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == getId("submit")) {
            onSubmitClick();
        }
    }

    /**
     * The order matters: the SMS code is read first, then the account and password are checked
     * with toasts, stopping at the first failure. An empty code shows a prompt toast and sends no
     * request.
     */
    private void onSubmitClick() {
        loginData.smsCode = this.sms_code.getText().toString().trim();
        if (!validateAcc(true))
            return;
        if (!validatePwd(true))
            return;
        if (!TextUtils.isEmpty(loginData.smsCode)) {
            LoginNetMsgCenter.getInstance().setPwdByVerifyCode(this, loginData)
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            SDKLog.e(throwable.getLocalizedMessage(), throwable);
                            SDKToast.Toast(throwable.getMessage());
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            SDKLog.i("JSON", jsonObject.toString());
                            PwdResetResult info = new Gson().fromJson(jsonObject.toString(), PwdResetResult.class);
                            // Any non-zero result code shows the server's info text; only 0 goes
                            // on to log in, now with the new password held in loginData.password.
                            if (info.getResult().getCode() != 0) {
                                SDKToast.Toast(info.getResult().getInfo());
                            } else {
                                login();
                            }
                        }
                    });
        } else {
            SDKToast.Toast("请输入验证码");
        }

    }


    /**
     * A null model is ignored. On success the server's message is shown only when the returned
     * mobile equals the typed account. On failure the button is set back to NOMAL so the user can
     * ask again, and the error text is shown.
     */
    private void onGetCode(VerifyCodeModel model) {
        if (model != null) {
            if (model.getResult().getCode() == 0) {
                String phoneNum = model.getResult().getMobile();
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.equals(loginData.account)) {
                    SDKToast.Toast(model.getResult().getInfo());
                }
            } else {
                if (get_sms_code != null) {
                    get_sms_code.setState(CodeButton.State.NOMAL);
                }
                SDKToast.Toast(model.getResult().getInfo());
            }
        }
    }


    /**
     * loginNormal maps the reply into a TokenResult; code 0 hands its token to LoginManager, while
     * other codes only show the info text.
     */
    private void login() {
        LoginNetMsgCenter.getInstance().loginNormal(this, loginData)
                .subscribe(new Subscriber<TokenResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SDKLog.e(throwable.getLocalizedMessage(), throwable);
                        SDKToast.Toast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(TokenResult tokenResult) {
                        if (tokenResult.getCode() != 0) {
                            SDKToast.Toast(tokenResult.getInfo());
                        } else {
                            LoginManager.getInstance().loginByToken(AlriTraResetPwdAct.this, tokenResult.token);
                        }
                    }

                });
    }
}
