/*
 * Shows a screen that links a mobile number to a game account, either through a one-tap bind when
 * the device has a usable SIM or through a phone number and SMS code form. init reads the
 * can-finish flag and an optional account id from the launch extras, copies that account from the
 * default Realm into a wrapper, and then sets up only one of the two containers. In the form path,
 * typing fills the shared loginData object. The code button asks for a bind code when an account
 * id other than "0" is known, and a register code otherwise. Submit checks the code with the
 * server and logs in with the returned token.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.VerifyCodeModel;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.view.CodeButton;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SDKValid;
import com.alritra.gamesdk.util.AlriTraUtil;

import io.realm.Realm;

import java.net.ConnectException;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 绑定手机账号的界面
 */
public class AlriTraBindMobAct extends AlriTraBaseActivity {

    /**
     * Keys for the launch extras and saved state; start writes them and init reads them back from
     * the intent.
     */
    private static final String KEY_CAN_FINISH = "can_finish";
    private static final String KEY_BIND_ID = "KEY_BIND_ID";

    /**
     * Account being bound; stays null when no bind id was passed or no Realm row matched, which
     * sends the code button down the register path.
     */
    private LocalLoginDataWrapper data = null;
    /**
     * When false, onBackPressed ignores back presses, and initTitle is given false as well.
     */
    private boolean canFinish;
    private String bindId = null;
    private LinearLayout one_key_container = null;
    private LinearLayout bind_container = null;
    private TextView tip_text = null;
    private Button one_key_bind = null;
    private TextView sub_tip1 = null;
    private TextView sub_tip2 = null;
    private EditText account = null;
    private EditText sms_code = null;
    private CodeButton get_sms_code = null;
    private Button submit = null;
    /**
     * Request object shared by the text watcher, the code requests and the SMS check: account
     * holds the trimmed phone, while typeVerifyCode and smsCode are filled in just before the
     * calls that send them.
     */
    private ViewEventData.LoginClick loginData = new ViewEventData.LoginClick();


    /**
     * A null or empty bindId is left out of the extras, so init keeps bindId null and skips the
     * Realm lookup.
     */
    public static void start(Context context, boolean canFinish, String bindId) {
        Intent intent = new Intent(context, AlriTraBindMobAct.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CAN_FINISH, canFinish);
        if (!TextUtils.isEmpty(bindId)) {
            bundle.putString(KEY_BIND_ID, bindId);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onTopDataSaved(Bundle out) {
        super.onTopDataSaved(out);
        out.putBoolean(KEY_CAN_FINISH, canFinish);
        out.putString(KEY_BIND_ID, bindId);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_bind");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Extras are read before any view setup because the tip text and the container setup below
        // both depend on data.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(KEY_CAN_FINISH)) {
            canFinish = extras.getBoolean(KEY_CAN_FINISH);
            SDKLog.i("KEY_CAN_FINISH = " + canFinish);
        }
        if (extras != null && extras.containsKey(KEY_BIND_ID)) {
            bindId = extras.getString(KEY_BIND_ID);
            SDKLog.i("KEY_BIND_ID = " + bindId);
            if (!TextUtils.isEmpty(bindId)) {
                // The row whose id equals bindId is loaded and copied into the wrapper with read()
                // while the Realm is open; the instance is closed afterwards, and only the wrapper
                // is used from then on.
                Realm realm = Realm.getDefaultInstance();
                LocalLoginData localLoginData = realm.where(LocalLoginData.class).equalTo("id", bindId).findFirst();
                if (localLoginData != null) {
                    localLoginData.load();
                    if (data == null) {
                        data = new LocalLoginDataWrapper();
                    }
                    data.read(localLoginData);
                }

                realm.close();
            }
        }


        // The same canFinish flag passed here also gates onBackPressed.
        initTitle(getString("sdk_title_bind"), canFinish);
        one_key_container = (LinearLayout) findViewById("one_key_container");
        bind_container = (LinearLayout) findViewById("bind_container");
        tip_text = (TextView) findViewById("tip_text");
        one_key_bind = (Button) findViewById("one_key_bind");
        sub_tip1 = (TextView) findViewById("sub_tip1");
        sub_tip2 = (TextView) findViewById("sub_tip2");
        account = (EditText) findViewById("account");
        sms_code = (EditText) findViewById("sms_code");
        get_sms_code = (CodeButton) findViewById("get_sms_code");
        submit = (Button) findViewById("submit");
        // Here any non-empty id is appended to the tip prefix, including "0"; initBindContainer
        // uses a stricter test.
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            tip_text.setText(getString("sdk_login_tips_02") + data.getId());
        }
        //判断SIM卡是否有效，如果SIM卡有效则显示一键绑定，否则显示验证码绑定
        if (AlriTraUtil.isValidSIM()) {
            // Only the chosen container gets listeners: one_key_bind in the SIM path, or the
            // watcher, code button and submit in the form path.
            initOneKeyContainer();
        } else {
            initBindContainer();
        }
    }

    /**
     * Shows the one-tap area, hides the form, and routes one_key_bind clicks to onClick, which
     * passes data (possibly null) to LoginManager.
     */
    private void initOneKeyContainer() {
        one_key_container.setVisibility(View.VISIBLE);
        bind_container.setVisibility(View.GONE);
        setOnClickListener(one_key_bind);
    }

    private void initBindContainer() {

        one_key_container.setVisibility(View.GONE);
        bind_container.setVisibility(View.VISIBLE);

        // An id that is non-empty and not "0" relabels submit and shows the id tip; the code
        // listener uses the same test to choose bind over register.
        if (data != null && !TextUtils.isEmpty(data.getId()) && !data.getId().equals("0")) {
            submit.setText(getString("sdk_login_after_regist"));
            tip_text.setVisibility(View.VISIBLE);
            tip_text.setText(getString("sdk_login_tips_02") + data.getId());
        }

        account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the trimmed text and updates the field's selected state without
                // a toast, so an invalid number is marked while typing.
                loginData.account = s.toString().trim();
                validateAcc(false);
            }
        });

        get_sms_code.setConditioner(new CodeButton.Conditioner() {

            @Override
            public boolean condition() {
                // Gives CodeButton the phone check, this time with the error toast on an invalid
                // number.
                return validateAcc(true);
            }
        });

        get_sms_code.setListener(new CodeButton.CodeListener() {
            @Override
            public void onGetCode(int viewSate) {
                // Only state 0 sends a request; any other state value is ignored.
                switch (viewSate) {
                    case 0:
                        if (data != null && !TextUtils.isEmpty(data.getId()) && !data.getId().equals("0")) {//已经有ID，走绑定
                            // The entered phone is written to the wrapper before the bind-code
                            // request, so data carries the number being bound.
                            data.setPhone(loginData.account);
                            requestBindTyIDCode(loginData.account, data.getId(), data.getPwd());
                        } else {//注册Id获取验证码
                            // Without a usable id, a register code is requested through the same
                            // path the login screen uses.
                            loginData.typeVerifyCode = "register";
                            requestVerifyCode();
                        }
                        break;
                }
            }

        });

        setOnClickListener(submit);
    }


    /**
     * 提交现有id、密码和手机号码，请求绑定验证码
     *
     * @param phone 手机号码
     * @param id    游戏账号id
     * @param pwd   游戏账号密码
     */
    private void requestBindTyIDCode(String phone, String id, String pwd) {
        // The reply is parsed as a TokenResult only to toast its info message; errors are logged
        // and their message is toasted.
        LoginNetMsgCenter.getInstance().requestBindTyIDCode(this, phone, id, pwd).subscribe(new Subscriber<JSONObject>() {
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
                SDKToast.Toast(result.getInfo());
            }
        });
    }

    private void requestVerifyCode() {
        // Sends loginData with typeVerifyCode already set; a ConnectException gets a fixed network
        // message, and any other error shows its own message.
        LoginNetMsgCenter.getInstance().requestVerifyCode(this, loginData).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e(e.getLocalizedMessage(), e);
                if (e instanceof ConnectException) {
                    SDKToast.Toast("网络异常");
                } else {
                    SDKToast.Toast(e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // Gson maps the reply to VerifyCodeModel, and onGetCode decides what to show.
                VerifyCodeModel mode = new Gson().fromJson(jsonObject.toString(), VerifyCodeModel.class);
                onGetCode(mode);
            }
        });
    }

    /**
     * A null model does nothing. Code 0 toasts the server info only when the echoed mobile equals
     * the current account text: if the reply says 13800000000 but the field now holds 13900000000,
     * nothing is shown. Any other code returns the button to NOMAL and toasts the info.
     */
    private void onGetCode(VerifyCodeModel mode) {
        if (mode != null) {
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
    }


    /**
     * Validates loginData.account, the value saved by the last text change, rather than reading
     * the EditText. selected=true marks the field invalid, doToast adds the error message, and the
     * check result is returned.
     */
    private boolean validateAcc(boolean doToast) {
        boolean va = SDKValid.validatePho(loginData.account);
        if (va) {
            account.setSelected(false);
        } else {
            account.setSelected(true);
            if (doToast) {
                SDKToast.Toast(getString("sdk_input_error_00"));
            }
        }
        return va;
    }

    /**
     * smsCode验证码是否正确
     */
    private void validateSMSCode() {
        // Posts loginData with account and smsCode. A nonzero code shows the info as a long toast,
        // code 0 with a non-empty token logs in through LoginManager, and code 0 without a token
        // does nothing.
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
                        LoginManager.getInstance().loginByToken(AlriTraBindMobAct.this, token);
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch can fire only from the container that init set up, since only that
        // container's button was given this listener.
        if (v.getId() == getId("one_key_bind")) {
            LoginManager.getInstance().oneKeyBindMobile(this, data);
        } else if (v.getId() == getId("submit")) {
            // The code is read from its field at click time, while the phone comes from the
            // watcher; an invalid phone toasts and stops there, and an empty code gets its own
            // prompt.
            loginData.smsCode = sms_code.getText().toString().trim();
            if (validateAcc(true)) {
                if (!TextUtils.isEmpty(loginData.smsCode)) {
                    validateSMSCode();
                } else {
                    SDKToast.Toast("请输入验证码");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With canFinish false the press is ignored, which keeps the user on this screen.
        if (canFinish) {
            super.onBackPressed();
        }
    }
}
