/*
 * Phone-and-password login screen. start can pass a stored local account as a serializable extra.
 * When one is present, the account field is filled with its phone and locked, and a tip shows its
 * ID. Text watchers keep a LoginClick holder in step with the trimmed inputs and flag invalid
 * fields while the user types. Submit validates both fields, sends loginNormal and hands a good
 * token to LoginManager. When a local account is present, the holder is also passed to the
 * reset-password screen.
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

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;

import rx.Subscriber;

public class AlriTraPwdLoginAct extends AlriTraBaseActivity {

    private static final String LOCAL_LOGIN_DATA = "local_login_data";
    private TextView tip_text = null;
    private EditText account = null;
    private EditText password = null;
    private TextView forgot_pwd = null;
    private TextView regist = null;
    private Button submit = null;

    /**
     * Shared input state. The watchers write account and password into it, init writes the local
     * account, and loginNormal and the reset-password screen read it.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();

    public static void start(Context context,LocalLoginDataWrapper data){
        Intent intent = new Intent(context,AlriTraPwdLoginAct.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(LOCAL_LOGIN_DATA,data);

        intent.putExtras(bundle);

        context.startActivity(intent);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        initTitle(getString("sdk_title_login"));

        final Bundle data = getIntent().getExtras();
        if(data != null && data.containsKey(LOCAL_LOGIN_DATA)){
            this.loginData.localLoginData = (LocalLoginDataWrapper) data.getSerializable(LOCAL_LOGIN_DATA);
        }

        account = (EditText)findViewById("account");
        password = (EditText)findViewById("password");



        account.setSelected(false);
        password.setSelected(false);

        account.clearFocus();
        password.clearFocus();

        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Values are stored trimmed, so surrounding spaces never reach validation or the
                // login request.
                loginData.account = s.toString().trim();
                // Passing false flags the field without a message while typing; toasts only appear
                // on submit.
                validateAcc(false);
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginData.password = s.toString().trim();
                validatePwd(false);
            }
        });

        tip_text = (TextView)findViewById("tip_text");
        forgot_pwd = (TextView)findViewById("forgot_pwd");
        regist = (TextView)findViewById("regist");
        submit = (Button)findViewById("submit");

        setOnClickListener(forgot_pwd);
        setOnClickListener(regist);
        setOnClickListener(submit);

        drawUnderLine(forgot_pwd,getString("sdk_forgot_pwd"));
        drawUnderLine(regist,getString("sdk_regist"));

        if(loginData.localLoginData != null){
            tip_text.setVisibility(View.VISIBLE);
            tip_text.setText(String.format(getString("sdk_login_tips_01"),loginData.localLoginData.getId()));
            account.setEnabled(false);
            // setText fires the account watcher added above, so loginData.account receives the
            // prefilled phone without any typing; this is why the watchers are attached before
            // this point.
            account.setText(loginData.localLoginData.getPhone());
        }else {
            tip_text.setVisibility(View.GONE);
        }
    }

    /**
     * Checks loginData.account, not the field text, as a phone number. The selected state marks
     * the field as invalid, and toast decides whether the user also gets a message.
     */
    private boolean validateAcc(boolean toast){
        boolean result = SDKValid.validatePho(this.loginData.account);
        if(result){
            this.account.setSelected(false);
        }else {
            this.account.setSelected(true);
            if(toast){
                SDKToast.Toast(getString("sdk_input_error_00"));
            }
        }
        return result;
    }

    private boolean validatePwd(boolean toast){
        boolean result = SDKValid.validatePwdSimple(this.loginData.password);
        if(result){
            this.password.setSelected(false);
        }else {
            this.password.setSelected(true);
            if(toast){
                SDKToast.Toast(getString("sdk_input_error_01"));
            }
        }
        return result;
    }


    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_pwd_login");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == getId("forgot_pwd")){
            // With a local account the reset screen receives the whole holder; otherwise it opens
            // with no data.
            if(loginData != null && loginData.localLoginData != null){
                AlriTraResetPwdAct.start(this,loginData);
            }else {
                AlriTraResetPwdAct.start(this);
            }
        }else if(v.getId() == getId("regist")){
            AlriTraRegistAct.start(this);
        }else if(v.getId() == getId("submit")){
            loginClick();
        }
    }

    private void loginClick(){
        // The && short-circuits, so an invalid account stops before the password is checked and
        // the user sees one toast at a time.
        if(validateAcc(true) && validatePwd(true)){
            LoginNetMsgCenter.getInstance().
                    loginNormal(this,this.loginData).subscribe(new Subscriber<TokenResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    // Request errors are only logged; no message is shown to the user.
                    SDKLog.e(throwable.getMessage(),throwable);
                }

                @Override
                public void onNext(TokenResult tokenResult) {
                    // Success needs both code 0 and a non-empty token; any other reply shows the
                    // server's info text instead.
                    if(!TextUtils.isEmpty(tokenResult.token)&&tokenResult.getCode() == 0){
                        LoginManager.getInstance().loginByToken(AlriTraPwdLoginAct.this,tokenResult.token);

                    }else {
                        SDKToast.Toast(tokenResult.getInfo());
                    }
                }
            });
        }
    }

}
