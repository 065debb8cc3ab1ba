/*
 * Event names used as keys into the EventBus subject map. Each value is spelled the same as its
 * constant name, and publishers and subscribers meet only when they pass the exact same string.
 */
package com.alritra.gamesdk.event;

public class EventConsts {
	
    /**
     * Matching is by exact string, so any code naming this event as a literal must use this exact
     * spelling.
     */
    public static final String SMS_RECEIVERD_EVENT = "SMS_RECEIVERD_EVENT";

    /**
     * These names get plain publish subjects, so an event published while nothing is subscribed is
     * logged and dropped.
     */
    public static final String THIRD_LOGIN = "THIRD_LOGIN";
    public static final String THIRD_SWITCH_ACCOUNT = "THIRD_SWITCH_ACCOUNT";
    public static final String THIRD_SDK_EXIT = "THIRD_SDK_EXIT";
    public static final String THIRD_SDK_EXIT_FINALLY = "THIRD_SDK_EXIT_FINALLY";
    public static final String THIRD_SDK_ORDER = "THIRD_SDK_ORDER";
    public static final String THIRD_SMS_PAY = "THIRD_SMS_PAY";
    public static final String THIRD_EXTEND_INTERFACE = "THIRD_EXTEND_INTERFACE";
    public static final String THIRD_CARD_PAY = "THIRD_CARD_PAY";


    /**
     * Registered as a replay subject when the bus is created, so a subscriber added after
     * application start still receives it.
     */
    public static final String APPLICATION_CREATE = "APPLICATION_CREATE";
    /**
     * Unlike the entry above, this one is not pre-registered, so it gets a publish subject and is
     * not replayed.
     */
    public static final String ATTACH_BASE_CONTEXT = "ATTACH_BASE_CONTEXT";



    /**
     * Create and destroy are replay-backed, so a late subscriber receives every earlier create or
     * destroy, not only the latest.
     */
    public static final String ACTIVITY_CREATE = "ACTIVITY_CREATE";
    public static final String ACTIVITY_DESTROY = "ACTIVITY_DESTROY";
    /**
     * The remaining lifecycle events are not replayed, and default subscriptions throttle them to
     * one per 500 ms window.
     */
    public static final String ACTIVITY_START = "ACTIVITY_START";
    public static final String ACTIVITY_RESUME = "ACTIVITY_RESUME";
    public static final String ACTIVITY_PAUSE = "ACTIVITY_PAUSE";
    public static final String ACTIVITY_STOP = "ACTIVITY_STOP";
    public static final String ACTIVITY_RESTART = "ACTIVITY_RESTART";
	public static final String ACTIVITY_RESULT = "ACTIVITY_RESULT";
	public static final String ACTIVITY_BACK_PRESSED = "ACTIVITY_BACK_PRESSED";
	public static final String ACTIVITY_NEW_INTENT="ACTIVITY_NEW_INTENT";



    public static final String NET_TOKEN_INAVLID_BACK = "NET_TOKEN_INAVLID_BACK";
    public static final String NET_POST_NATIVE_HEAD = "NET_POST_NATIVE_HEAD";
    public static final String NET_POST_LIFE_PIC = "NET_POST_LIFE_PIC";
    public static final String NET_POST_PREHEAD = "NET_POST_PREHEAD";
    public static final String NET_POST_PIC_BACK = "NET_POST_PIC_BACK";

    public static final String NET_SEND_PARAM = "NET_SEND_PARAM";
    public static final String LOGIN_RESULT_CANCEL = "LOGIN_RESULT_CANCEL";
    public static final String CLICK_LOCAL_ACCOUNTS = "CLICK_LOCAL_ACCOUNTS";
    public static final String CLICK_LOCAL_ACCOUNTS_LOGIN = "CLICK_LOCAL_ACCOUNTS_LOGIN";
    public static final String PAY_BEGIN = "PAY_BEGIN";

    
    public static final String TY_SAVE_CARDPAY_INFO="TY_SAVE_CARDPAY_INFO";
    public static final String NET_TY_CARD_PAY = "NET_TY_CARD_PAY";
    
    public static final String WEIXIN_SHARE_URL = "WEIXIN_SHARE_URL";
    public static final String WEIXIN_SHARE_PICTURE = "WEIXIN_SHARE_PICTURE";
    
    public static final String VIEW_FLOAT_WIN_SHOW="VIEW_FLOAT_WIN_SHOW";
    public static final String VIEW_FLOAT_WIN_HIDE="VIEW_FLOAT_WIN_HIDE";

  //user info
    public static final String NET_GET_USERINFO="NET_GET_USERINFO";
    public static final String NET_SET_USERINFO="NET_SET_USERINFO";
    /**
     * Request names and their BACK names are separate keys, so a subscriber to one never sees
     * events published on the other.
     */
    public static final String NET_GET_USERINFO_BACK="NET_GET_USERINFO_BACK";
    public static final String NET_SET_USERINFO_BACK="NET_SET_USERINFO_BACK";
    public static final String VIEW_SHOW_SERVICE="VIEW_SHOW_SERVICE";
    public static final String VIEW_SHOW_SERVICE_BACK="VIEW_SHOW_SERVICE_BACK";
    //onekey
    public static final String NET_ONEKEY_BIND_FAILED="NET_ONEKEY_BIND_FAILED";

	public static final String DIALOG_SMS_PAY = "DIALOG_SMS_PAY";

	public static final String PUSH_START = "PUSH_START";
	public static final String PAY_CANCEL_ORDER= "PAY_CANCEL_ORDER";

	
}
