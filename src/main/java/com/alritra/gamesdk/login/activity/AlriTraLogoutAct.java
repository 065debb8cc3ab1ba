/*
 * Shows the current account, with options to log out or change the password. init reads an
 * optional account wrapper from the extras and fills the tip with the formatted phone and the id.
 * It shows the change-password link only when the login config enables accounts. Logout calls the
 * SDK logout and closes the screen; change password opens the reset screen, prefilled with the
 * stored phone when there is one.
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
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.Util;

public class AlriTraLogoutAct extends AlriTraBaseActivity {

    private static final String LOGIN_DATA_MODEL = "login_data_model";

    private TextView tip_text_sub = null;
    private TextView change_password = null;
    private TextView tip_text = null;
    private TextView logout = null;

    /**
     * May be null, in which case the tip keeps its layout text and the reset screen receives no
     * account.
     */
    private LocalLoginDataWrapper data = null;

    public static void start(Context context, LocalLoginDataWrapper data) {
        Intent intent = new Intent(context, AlriTraLogoutAct.class);
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(LOGIN_DATA_MODEL, data);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_logout");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Without extras or the key, data stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(LOGIN_DATA_MODEL))
            data = (LocalLoginDataWrapper) bundle.getSerializable(LOGIN_DATA_MODEL);
        setTitle(getString("sdk_title_switch"));
        tip_text = (TextView) findViewById("tip_text");
        tip_text_sub = (TextView) findViewById("tip_text_sub");
        change_password = (TextView) findViewById("change_password");
        logout = (TextView) findViewById("logout");

        setOnClickListener(logout);
        setOnClickListener(change_password);

        if (data != null) {
            // The format string receives the formatted phone first and the id second.
            tip_text.setText(String.format(getString("sdk_logout_tip01"), Util.formatPhoneNumber(data.getPhone()), data.getId()));
        }
        drawUnderLine(logout, getString("sdk_logout"));

        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        // GONE removes the link from the layout entirely when the config is missing or account is
        // false.
        if (loginConfig != null && loginConfig.account) {
            change_password.setVisibility(View.VISIBLE);
        } else {
            change_password.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == getId("logout")) {
            // finish runs only after the SDK logout call returns.
            SDKAPI.getIns().logout();
            finish();
        } else if (v.getId() == getId("change_password")) {
            ViewEventData.LoginClick lc = null;
            // lc stays null when there is no wrapper or no phone, so the reset screen then starts
            // without a prefilled account.
            if (data != null && !TextUtils.isEmpty(data.getPhone())) {
                lc = new ViewEventData.LoginClick();
                lc.account = data.getPhone();
            }
            AlriTraResetPwdAct.start(this, lc);
        }
    }

}
