/*
 * Shows the SDK's first login screen, where the user picks a sign-in channel, opens stored local
 * accounts or starts single-player login. init reads the LoginConfig from SDKWrapper and runs its
 * setup steps in a fixed order. initTips must come after initLoginWays, because it reads the
 * hideOneKey flag that the button setup writes. Every clickable view is routed to onClick. There
 * the protocol, checkbox row and single-login controls act at once, while the channel and
 * local-account buttons need the agreement box to be checked. Each channel button carries its
 * channel name in its view tag, and onClick passes that name to SDKAPI.thirdLogin.
 */
package com.alritra.gamesdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.ArrayList;

public class AlriTraPreLoginAct extends AlriTraBaseActivity {

    /**
     * Login options read once in init; every setup step below assumes this is non-null.
     */
    private LoginConfig loginConfig;

    private TextView login_btn_0 = null;
    private TextView login_btn_1 = null;
    private TextView login_btn_2 = null;
    private TextView login_tips = null;
    private View separator = null;

    private ImageView danji = null;
    private TextView localAccounts = null;

    private CheckBox check = null;
    private LinearLayout checkContainer = null;
    private TextView protocol = null;
    private TextView version = null;

    /**
     * The three channel buttons in display order; button i shows the i-th entry of the visible
     * channel list.
     */
    private ArrayList<TextView> list = new ArrayList<>();

    /**
     * Set by initLoginWays when the one-key channel is configured but no valid SIM is present;
     * initTips then hides the tips line.
     */
    private boolean hideOneKey = false;

    public static void start(Context context){
        Intent in = new Intent(context, AlriTraPreLoginAct.class);
        context.startActivity(in);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        this.loginConfig = SDKWrapper.getInstance().getLoginConfig();

        // Fail at once, since without a config none of the setup steps can decide what to show.
        if(this.loginConfig == null){
            throw new NullPointerException("login config == null");
        }

        initLoginWays();
        initTips();
        initCommonViews();
        initLocalAccountBtn();
        initSingleLoginBtn();

    }

    /**
     * Fills the channel buttons. A forced channel appears on button 0 alone. Otherwise the
     * configured channels fill the buttons in order, and any channel past the third gets no
     * button.
     */
    private void initLoginWays() {
        this.login_btn_0 = (TextView)findViewById("login_btn_0");
        this.login_btn_1 = (TextView)findViewById("login_btn_1");
        this.login_btn_2 = (TextView)findViewById("login_btn_2");

        this.list.add(this.login_btn_0);
        this.list.add(this.login_btn_1);
        this.list.add(this.login_btn_2);

        this.separator = findViewById("separator");

        this.hideOneKey = false;


        final int btnSize = list.size();
        final int ways = this.loginConfig.sdks.size();
        ArrayList<LoginConfig.SdkInfo> way2Show = new ArrayList<>(ways);

        // Button 0 takes its label straight from ThirdSDKManager here, so configured labels and
        // the default text are not used for a forced channel.
        if(!TextUtils.isEmpty(this.loginConfig.forceLogin)){
            login_btn_0.setVisibility(View.VISIBLE);
            login_btn_0.setText(ThirdSDKManager.getIns().getSDKLabel(this.loginConfig.forceLogin));
            login_btn_0.setTag(this.loginConfig.forceLogin);
            setOnClickListener(login_btn_0);

            login_btn_1.setVisibility(View.GONE);
            login_btn_2.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);

        }else{


            int i = 0;

            // Builds way2Show in config order, dropping the one-key channel when there is no valid
            // SIM; hideOneKey then stays true wherever that channel stands in the list.
            for(i =0;i<ways;i++){
                if(this.loginConfig.sdks.get(i).name.equalsIgnoreCase(AlriTraClientID.tyOneKey)){

                    if(!AlriTraUtil.isValidSIM()){
                        this.hideOneKey = true;
                    }else{
                        this.hideOneKey = false;
                        way2Show.add(this.loginConfig.sdks.get(i));
                    }

                }else{
                    way2Show.add(this.loginConfig.sdks.get(i));
                }
            }

            // Example: config [A, one-key, B] with no valid SIM gives way2Show [A, B]; buttons 0
            // and 1 show A and B, and button 2 is hidden.
            for(i = 0;i<btnSize;i++){
                if(this.list.size() > i){
                    TextView way = this.list.get(i);

                    if(i<way2Show.size()){

                        // Label fallback order: the configured label, then the label
                        // ThirdSDKManager has for the channel name, then the default text with an
                        // error log.
                        String label = way2Show.get(i).label;
                        if(TextUtils.isEmpty(label)){
                            label = ThirdSDKManager.getIns().getSDKLabel(way2Show.get(i).name);
                        }
                        //没有配置名称的渠道默认显示“登录”
                        if(TextUtils.isEmpty(label)){
                            label = "登录";
                            SDKLog.e("third sdk label not set:"+ way2Show.get(i).name);

                        }
                        way.setText(label);
                        way.setVisibility(View.VISIBLE);
                        // The tag holds the channel name; onClick casts it back to String for
                        // thirdLogin.
                        way.setTag(way2Show.get(i).name);
                        setOnClickListener(way);
                    }else {
                        way.setVisibility(View.GONE);
                    }
                }
            }

        }

        //有两个及以下渠道的情况下，隐藏分割线，将游客按钮变大
        if(way2Show.size() <= 2){
            // In the forced-login branch way2Show stays empty, so this branch always runs there.
            separator.setVisibility(View.GONE);
            login_btn_1.setBackgroundResource(ResourceUtil.getDrawableId(this,"sdk_login_guest_large_selector"));
        }else {
            login_btn_1.setBackgroundResource(ResourceUtil.getDrawableId(this,"sdk_login_guest_selector"));
            separator.setVisibility(View.VISIBLE);
        }
    }

    private void initTips() {
        this.login_tips = (TextView)findViewById("login_tips");

        // A hidden one-key channel overrides any configured tips text.
        if(this.hideOneKey){
            this.login_tips.setVisibility(View.GONE);
        }else {
            if(!TextUtils.isEmpty(this.loginConfig.tips)){
                this.login_tips.setText(this.loginConfig.tips);
                this.login_tips.setVisibility(View.VISIBLE);
            }else {
                this.login_tips.setVisibility(View.GONE);
            }
        }
    }

    private void initLocalAccountBtn() {

        this.localAccounts = (TextView)findViewById("local_accounts");


        // The local-account button shows only when the config allows it and LocalDataManager holds
        // at least one stored account; its click listener is registered only in that case.
        if(this.loginConfig.local){
            //检查本地数据中心
            ArrayList<LocalLoginDataWrapper> localList = LocalDataManager.getIns().getLocalList();

            //有本地账号时才显示本地账号按钮
            if(localList == null || localList.size() <=0){
                this.localAccounts.setVisibility(View.GONE);
            }else {
                this.localAccounts.setVisibility(View.VISIBLE);
                setOnClickListener(localAccounts);
            }
        }else {
            this.localAccounts.setVisibility(View.GONE);
        }

    }

    private void initSingleLoginBtn() {
        this.danji = (ImageView)findViewById("danji");
        setOnClickListener(danji);

        if(this.loginConfig.single){
            danji.setVisibility(View.VISIBLE);
        }else {
            danji.setVisibility(View.GONE);
        }
    }

    private void initCommonViews() {
        version = (TextView)findViewById("version");
        version.setText(String.format(getString("sdk_pre_login_version_label"),AlriTraUtil.getVersion(this)));

        check = (CheckBox)findViewById("check");
        // The box starts checked and ignores direct taps. onClick toggles it through the
        // surrounding check_ll row, and closing the protocol dialog checks it again.
        check.setChecked(true);
        check.setClickable(false);

        this.checkContainer = (LinearLayout)findViewById("check_ll");
        setOnClickListener(checkContainer);
        this.protocol = (TextView)findViewById("protocol");
        setOnClickListener(protocol);

        drawUnderLine(this.protocol);
    }


    /**
     * Underlines the protocol string from its second character to its second-to-last, leaving the
     * first and last characters plain. For example, a 10-character string gets characters 1 to 8
     * underlined. The string needs at least two characters for the span range to be valid.
     */
    private void drawUnderLine(TextView textView) {
        final String text = getString("sdk_pre_login_protocol");


        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 1, content.length()-1, 0);

        textView.setText(content);
    }



    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_pre_login");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // These first three views respond whether or not the agreement box is checked.
        if(v.getId() == getId("check_ll")){
            check.setChecked(!check.isChecked());
        }else if(v.getId() == getId("danji")){
            // Single-player login skips the agreement check.
            LoginManager.getInstance().singleLogin();
        }else if(v.getId() == getId("protocol")){
            //展示协议
            DialogFactory.createProtocolDialog(AlriTraPreLoginAct.this, getString("protocol_url"), new SDKDialog.Base() {
                @Override
                public void onClose() {
                    // Closing the agreement dialog counts as accepting it and checks the box
                    // again.
                    check.setChecked(true);
                }
            });
        }else {
            // Local accounts and channel buttons go ahead only while the box is checked; otherwise
            // a toast asks the user to read and agree.
            if(check.isChecked()){

                if(v.getId() == getId("local_accounts")){
                    AlriTraSwitchAccount.start(this);
                }else if(v.getId() == getId("login_btn_0")){
                    // The tag was set in initLoginWays to the channel name, or to the forceLogin
                    // value.
                    SDKAPI.getIns().thirdLogin(this, (String) v.getTag());
                }else if(v.getId() == getId("login_btn_1")){
                    SDKAPI.getIns().thirdLogin(this, (String) v.getTag());
                }else if(v.getId() == getId("login_btn_2")){
                    SDKAPI.getIns().thirdLogin(this, (String) v.getTag());
                }

            }else {
                SDKToast.Toast("请阅读并同意用户协议");
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Because super is not called, the default back handling, which would finish the activity,
     * never runs.
     */
    @Override
    public void onBackPressed() {
        //此画面不可后退
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
