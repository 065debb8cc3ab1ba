/*
 * Base activity for the SDK's own screens. onCreate applies a slide transition and optionally goes
 * full screen, then sets the layout named by getContentLayoutId and hands off to the subclass's
 * init. It then registers with ActivityStack and clears any top activity saved in SDKWrapper.
 * While the activity is resumed, a HomeKeyUtil listener reports home and recent-apps presses,
 * which save this activity's class name and a Bundle from onTopDataSaved. Views, ids and strings
 * are resolved by resource name through ResourceUtil, and clicks go through a debounced observable
 * whose subscription onDestroy cancels.
 */
package com.alritra.gamesdk.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.util.HomeKeyUtil;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraComboDefender;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class AlriTraBaseActivity
		extends FragmentActivity
		implements View.OnClickListener, HomeKeyUtil.HomeKeyListener {
    private static final String KEY_FRAGMENT_DATA = "fragmentData";

	private Dialog loading;
	private LinearLayout back;
	private TextView title;

	/**
	 * Filled by autoUnSubscribe and held until onDestroy unsubscribes each entry, so click
	 * subscriptions made through setOnClickListener end with the activity.
	 */
	private ArrayList<Subscription> subscriptionsList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
        // requestWindowFeature has to run before setContentView, which is why this check comes
        // first; subclasses keep the title and status bars by overriding isFullScreen to return
        // false.
        if(isFullScreen()) {
            //去掉标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //去除状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(getContentLayoutId());

        // Runs after setContentView, so subclasses can already look up views by name inside init.
        init(savedInstanceState);

		ActivityStack.getInstance().onActCreate(AlriTraBaseActivity.this);

		// Created after init; onResume starts it and onPause stops it, so it exists for the whole
		// time the activity is visible.
		homeKeyUtil = new HomeKeyUtil();
        // Opening any SDK activity discards a previously saved top activity, passing an empty name
        // and null data.
        SDKWrapper.getInstance().setTopAct("", null);//清掉保存数据
        SDKLog.i("clear saved data");

	}

    protected abstract void init(Bundle savedInstanceState);


	public void autoUnSubscribe(Subscription subscription) {
		subscriptionsList.add(subscription);
	}

	public void initTitle(String titleText) {
		initTitle(titleText, true);
	}

	/**
	 * Call after setContentView, because it looks up the views named "title" and "back" in the
	 * inflated layout; setTitleText relies on title having been set here.
	 */
	public void initTitle(String titleText, boolean canFinish) {
		title = (TextView) findViewById("title");
		back = ((LinearLayout) findViewById("back"));
		if (canFinish) {
			setOnClickListener(back);
			back.setVisibility(View.VISIBLE);
		} else back.setVisibility(View.GONE);
		setTitleText(titleText);
	}

    protected void drawUnderLine(TextView textView,String text){
        //下划线
        SpannableString content=new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

	/**
	 * A null title leaves the current text unchanged; the title field is only assigned in
	 * initTitle, so that must have run first.
	 */
	public void setTitleText(String title) {
		if(title != null) {
			this.title.setText(title);
		}
	}

    protected boolean isFullScreen(){
        return true;
    }

	/**
	 * Clicks on v go through AlriTraComboDefender with a 500 ms maxIntervalMillis before reaching
	 * this activity's onClick; the subscription is registered for disposal in onDestroy.
	 */
	public void setOnClickListener(final View v) {
		autoUnSubscribe(new AlriTraComboDefender.Builder()
				.maxIntervalMillis(500)
				.defend(v).start()
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<View>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable throwable) {
						// Errors are only logged, and only when they carry a non-empty message.
						if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
							SDKLog.e(throwable.getMessage(), throwable);
						}
					}

					@Override
					public void onNext(View view) {
						if (view != null)
							AlriTraBaseActivity.this.onClick(view);
					}
				})
		);
	}

	@Override
	protected void onResume() {
		super.onResume();
		homeKeyUtil.start(this, this);
	}

	@Override
	public void onHomeClick() {
		SDKLog.i("onHomeClick");

		// Home and recent-apps presses save the same state, this activity's full class name plus
		// the Bundle filled by onTopDataSaved; SDKAPI.recoverState later restarts that class with
		// that Bundle as its extras.
		String topActivity = this.getComponentName().getClassName();
		SDKLog.i("topActivity :" + topActivity);
		SDKWrapper.getInstance().setTopAct(topActivity, getDataNeedSave());

	}

	@Override
	public void onRecentClick() {
		SDKLog.i("onRecentClick");

		String topActivity = this.getComponentName().getClassName();
		SDKLog.i("topActivity :" + topActivity);
		SDKWrapper.getInstance().setTopAct(topActivity, getDataNeedSave());

	}

	private Bundle getDataNeedSave(){
		SDKLog.i("getDataNeedSave");
		Bundle bundle = new Bundle();
		onTopDataSaved(bundle);
		return bundle;
	}

	/**
	 * Subclasses put the extras they need in order to be reopened; the empty default saves
	 * nothing.
	 */
	protected void onTopDataSaved(Bundle bundle){

	}

	@Override
	protected void onPause() {
		super.onPause();
		homeKeyUtil.stop(this);
	}

	private HomeKeyUtil homeKeyUtil = null;

	/**
	 * 通过布局控件id的name获取View控件
	 */
	public View findViewById(String name) {
		// Turns the name into an id through getId, then uses the standard int lookup.
		return findViewById(getId(name));
	}

	public int getId(String name) {
		return ResourceUtil.getId(getApplicationContext(), name);
	}

	public String getString(String name) {
		return getString(getStringId(name));
	}

	public int getStringId(String name) {
		return ResourceUtil.getStringId(getApplicationContext(), name);
	}

	public int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(getApplicationContext(), name);
	}

	/**
	 * Subclasses override this to use a different layout name; the default is "activity_base".
	 */
	public int getContentLayoutId() {
		return getLayoutId("activity_base");
	}

	public void showLoading() {
		showLoading(null);
	}

	/**
	 * Each call overwrites the field, so closeLoading can only dismiss the most recently created
	 * dialog.
	 */
	public void showLoading(String msg) {
		loading = DialogFactory.loading(this, msg);
	}

	public void closeLoading() {
		// The dialog is dismissed only while it is showing and the activity is not finishing.
		if (loading != null && loading.isShowing() && !this.isFinishing()) loading.dismiss();
	}


	@Override
	public void onClick(View v) {
		// Only the view whose id resolves from "back" is handled here; subclasses override onClick
		// for their other views.
		if (v.getId() == getId("back")) onBackPressed();
	}

	@Override
	public void onBackPressed() {
		holdBackPressedEvent();
	}

	/**
	 * This activity is removed from ActivityStack first. If the stack is then empty and there is
	 * no uid, or the uid is "0" while "single_login" is not "true", AlriTraPreLoginAct opens
	 * instead of the normal back action. Example: uid "0" with single_login "TRUE" parses to true,
	 * so the call falls through to super.onBackPressed.
	 */
	private void holdBackPressedEvent() {
		ActivityStack.getInstance().onActFinish(this);
		if (ActivityStack.getInstance().isEmpty(this)) {
			SDKLog.i("last activity onBackPressed");
            String value = SDKWrapper.getInstance().getStringData("single_login");
            boolean singleToLogin = false;
            if(!TextUtils.isEmpty(value)) {
                singleToLogin = Boolean.parseBoolean(value);
            }

            if (TextUtils.isEmpty(SDKWrapper.getInstance().getUid()) ||
                    (SDKWrapper.getInstance().getUid().equals("0") && !singleToLogin)) {
                AlriTraPreLoginAct.start(this);
                return;
            }
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (!subscriptionsList.isEmpty()) for (Subscription tmp : subscriptionsList) tmp.unsubscribe();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}


}
