/*
 * Phone registration screen that signs the user in with an SMS code. The account watcher keeps
 * loginData.account trimmed and flagged. The CodeButton gets a condition, a valid phone, and a
 * listener that requests a register code. When data holds a local account with a real ID, the
 * listener instead requests a code for binding that ID. Submit reads the typed code, checks the
 * phone and calls checkSmsVerifyCode, then hands the returned token to LoginManager. A failed
 * register-code request puts the CodeButton back in its normal state.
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
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.view.CodeButton;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import java.net.ConnectException;

import org.json.JSONObject;

import rx.Subscriber;

public class AlriTraRegistAct extends AlriTraBaseActivity {
    private CodeButton get_sms_code = null;
    private Button submit = null;
    private EditText account = null;
    private EditText sms_code = null;
    private TextView tip_text = null;
    private TextView tip = null;

    /**
     * Request holder shared by the code request and the code check. account comes from the
     * watcher, typeVerifyCode is set before a register-code request, and smsCode is read on
     * submit.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();
    /**
     * Local account for the bind path. When it is null, or its ID is empty or "0", a code request
     * is a plain registration.
     */
    private LocalLoginDataWrapper data = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, AlriTraRegistAct.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initTitle(getString("sdk_title_regist"));

        get_sms_code = (CodeButton) findViewById("get_sms_code");
        submit = (Button) findViewById("submit");
        account = (EditText) findViewById("account");
        sms_code = (EditText) findViewById("sms_code");
        tip_text = (TextView) findViewById("tip_text");
        tip = (TextView) findViewById("tip");


        setOnClickListener(submit);

        account.setSelected(false);
        sms_code.setSelected(false);

        account.clearFocus();
        sms_code.clearFocus();

        submit.setText(getString("sdk_regist_and_login"));


        get_sms_code.setListener(new CodeButton.CodeListener() {
            @Override
            public void onGetCode(int type) {
                // Only type 0 triggers a request; other values do nothing.
                switch (type) {
                    case 0:

                        if (data == null || TextUtils.isEmpty(data.getId()) || data.getId().equals("0")/*证明不是绑定天印ID的操作*/) {
                            loginData.typeVerifyCode = "register";
                            requestVerifyCode();
                        } else {
                            //请求绑定天印ID的验证码
                            data.setPhone(loginData.account);               //更新数据中心到最新
                            // Bind path: the typed phone was just copied into the local account,
                            // and this request sends that phone with the account's ID and
                            // password.
                            requestBindTyIDCode(loginData.account, data.getId(), data.getPwd());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        get_sms_code.setConditioner(new CodeButton.Conditioner() {
            @Override
            public boolean condition() {
                // Phone check with a toast, supplied to the code button as its condition.
                return validateAcc(true);
            }
        });

        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginData.account = s.toString().trim();
                validateAcc(false);
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_regist");
    }

    /**
     * 请求绑定天印ID验证码
     *
     */

    private void requestBindTyIDCode(String phone, String id, String pwd) {
        LoginNetMsgCenter.getInstance().
                requestBindTyIDCode(this, phone, id, pwd).subscribe(new Subscriber<JSONObject>() {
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
                SDKLog.i("JSON====>" + jsonObject.toString());
                // The reply is parsed as a TokenResult only to show its info text; no login
                // follows from this request.
                TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                SDKToast.Toast(tokenResult.getInfo());
            }
        });
    }


    private void requestVerifyCode() {
        LoginNetMsgCenter.getInstance().requestVerifyCode(this, loginData).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                SDKLog.e(throwable.getLocalizedMessage(), throwable);

                // A connection failure gets a fixed network-error message; other errors show the
                // exception text.
                if (throwable instanceof ConnectException) {
                    SDKToast.Toast("网络异常");
                } else {
                    SDKToast.Toast(throwable.getMessage());
                }

                if (get_sms_code != null) {
                    // Puts the code button back into its normal state after the failed request.
                    get_sms_code.setState(CodeButton.State.NOMAL);
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // The reply body is parsed with Gson into a VerifyCodeModel and handed to
                // onGetCode.
                VerifyCodeModel model = new Gson().fromJson(jsonObject.toString(), VerifyCodeModel.class);
                onGetCode(model);
            }
        });
    }

    /**
     * Handles a verify-code reply; a null model is ignored.
     */
    private void onGetCode(VerifyCodeModel model) {
        if (model != null) {
            if (model.getResult().getCode() == 0) {
                // Success is shown only when the reply's mobile matches the phone now in
                // loginData. Example: a code is sent to number A and the field now holds B, so no
                // toast appears.
                final String phoneNum = model.getResult().getMobile();
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.equals(loginData.account)) {
                    SDKToast.Toast(model.getResult().getInfo());
                }
            } else {
                // A non-zero code resets the button and shows the server's info text.
                if (get_sms_code != null) {
                    get_sms_code.setState(CodeButton.State.NOMAL);
                }
                SDKToast.Toast(model.getResult().getInfo());
            }
        }
    }

    /**
     * Checks loginData.account as a phone number. The selected state marks the field invalid, and
     * toast adds a message.
     */
    private boolean validateAcc(boolean toast) {
        boolean result = SDKValid.validatePho(this.loginData.account);
        if (result) {
            this.account.setSelected(false);
        } else {
            this.account.setSelected(true);
            if (toast) {
                SDKToast.Toast(getString("sdk_input_error_00"));
            }
        }
        return result;
    }

    private void validateSMSCode() {
        LoginNetMsgCenter.getInstance().checkSmsVerifyCode(this,loginData).subscribe(new Subscriber<JSONObject>() {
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
                // the response carries a login token, so its body is not logged
                SDKLog.d("checkSmsVerifyCode response received");
                TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                // A non-zero code shows the server message for a longer time; code 0 with an empty
                // token does nothing.
                if (tokenResult.getCode() != 0) {
                    SDKToast.Toast(tokenResult.getInfo(), Toast.LENGTH_LONG);
                } else {
                    final String token = tokenResult.token;
                    if (!TextUtils.isEmpty(token)) {
                        LoginManager.getInstance().loginByToken(AlriTraRegistAct.this, token);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == getId("submit")) {
            // The code field has no watcher, so its trimmed text is copied into loginData only
            // here, at submit.
            loginData.smsCode = sms_code.getText().toString().trim();
            if (validateAcc(true)) {
                // An empty code stops with a prompt before any request is sent.
                if (!TextUtils.isEmpty(loginData.smsCode)) {
                    validateSMSCode();
                } else {
                    SDKToast.Toast("请输入验证码");
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
