/*
 * Parses a client ID string of the form sys_version_login.pay.special.main.sub into its parts, and
 * holds string constants naming login, payment, push and distribution channels. The constructor
 * stores the ID and runs parse at once. The getters then return the split fields, which stay null
 * wherever the format check failed. Each setter overwrites one field only, so none of them re-runs
 * parse or keeps the other fields consistent with clientId.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.util.SDKLog;

public class AlriTraClientID {

	/**
	 * These identifiers are public static but not final, so any code can reassign them, and later
	 * comparisons will see the new value.
	 */
	public static String lenovo = "lenovo";
	public static String qihoo = "360";
	public static String jd = "jd";
	public static String EFT = "EFT";
	public static String weakChinaMobile = "weakChinaMobile";
	public static String momo = "momo";
	public static String YDJD = "YDJD";
	public static String YDJDDanji = "YDJDDanji";
	public static String YDJDMain = "YDJDMain";
	public static String mi = "mi";
	public static String duoku = "duoku";
	public static String kugou = "kugou";
	public static String facebook = "facebook";
	public static String YYduowan = "yyduowan";
	public static String Meizu = "meizu";
	public static String JinRiTouTiao = "jinritoutiao";
	public static String Weixin = "weixin";
	public static String WeixinPay = "weixinPay";
	public static String MaoPao = "maopao";
	public static String GeFuSdk = "gefusdk";
	public static String GeTuiSdk = "getui";
	public static String JinLi = "jinli";
	public static String JinLiOnline = "jinlionline";
	public static String ppzhushou = "ppzhushou";
	public static String alipay = "alipay";
	public static String ucdj = "ucdanji";
	public static String anzhi = "anzhi";
	public static String tyGuest = "tyGuest";
	public static String tyAccount = "tyAccount";
	public static String tyOneKey = "tyOneKey";
	public static String googlePlay = "googleplay";
	public static String nearme = "nearme";
	public static String woStore = "woStore";
	public static String huaWei = "huawei";
	public static String aigame = "aigame";
	public static String huabeidianhua = "huabeidianhua";
	public static String youku = "youku";
	public static String QTLD = "qtld";
	public static String DouMeng = "doumeng";
	public static String midanji = "midanji";
	public static String vivo = "vivo";
	public static String pps = "pps";
	public static String zhangyue = "zhangyue";
	public static String uc = "uc";
	public static String jiuxiu = "9xiu";
	public static String lenovodj = "lenovodj";
	public static String yisdkpay = "yisdkpay";
	public static String yisdkpay4 = "yisdkpay4";
	public static String migu = "migu";
	public static String muzhiwan="muzhiwan";
	public static String jinri="jinri";
	public static String wannew="wannew";
	public static String iappay="iappay";
	public static String midas="Midas";
	public static String smspay="SMSPay";
	public static String tyCard = "tyCard";
	public static String gameService = "gameService";
	public static String baidupush = "baidupush";
	public static String GETUI = "GETUI";
	public static String tyFloatWin = "tyFloatWin";
	
	public static String unionpay="unionpay"; // 银联
	public static String mumayi="mumayi";//木蚂蚁
	
	public static String pyw="pyw";// 拍拍玩
	public static String m4399="4399";//四三九九
	public static String sogou="sogou";//搜狗
	public static String alipayweb="alipayweb";//支付宝网页
	public static String coolpad = "coolpad";
	/**小米推送通道ID*/
	public static String mipush="mipush";
	/**信鸽推送通道ID*/
	public static String xgpush="xgpush";
	public static String weixinWap="weixinWap";
	public static String weixinPap="weixinPap";
	public static String tyGuestPro="tyGuestPro";
	/** 支付宝免密码支付*/
	public static String alipayFree="alipayFree";
	
	/***
	 * HTC
	 */
	public static String htc = "htc";
	/**唱吧*/
	public static String changba = "changba";
	public static String papa = "papa";
	/**乐视*/
	public static String letv = "letv";
	/**努比亚*/
	public static String nubia = "nubia";
	/**百度游戏*/
	public static String bdgame = "bdgame";

	/**卓易*/
	public static String zhuoyi = "zhuoyi";
	/***易玩*/
	public static String yiwan = "yiwan";

	public static String lizi = "lizi";
	/***应用宝*/
	public static String ysdk = "ysdk";
	public static String jusdk = "jusdk";
	public static String kuaiwan = "kuaiwan";


	/*** 三星*/
	public static String samsung = "samsung";
	
	/**
	 * First and second underscore-separated parts of the client ID; null if the ID does not have
	 * exactly three such parts.
	 */
	String sys;
	String version;
	
	String mainChannel;
	String subChannel;

	String clientId;

	/**
	 * Comma-separated lists from the first and second dotted fields, e.g. "tyGuest,weixin" becomes
	 * two entries; null unless the dotted section has exactly five fields.
	 */
	String[] loginType;

	String[] payType;
	String special;
	
	public AlriTraClientID(String clientId) {
		this.clientId = clientId;
		parse();
	}
	/**
	 * Worked example: "android_1_tyGuest,weixin.alipay.x.main.sub" gives sys "android", version
	 * "1", loginType [tyGuest, weixin], payType [alipay], special "x", mainChannel "main" and
	 * subChannel "sub". A version containing a dot is accepted, since only the third part is split
	 * on dots, but an extra underscore anywhere fails the three-part check. A null clientId throws
	 * NullPointerException here.
	 */
	void parse() {
		// String.split drops trailing empty strings, so "a_b_" yields two parts, not three, and is
		// rejected.
		String[] ps = clientId.split("_");
		if (ps.length != 3) {
			SDKLog.e("ClientID Format Err!!!");
		} else {
			sys = ps[0];
			version = ps[1];
			// split takes a regular expression, so the dot must be escaped; an unescaped dot would
			// match any character.
			String[] sdks = ps[2].split("\\.");
			// On this failure sys and version are already set while the other five fields stay
			// null, so callers can see a partly filled object.
			if (sdks.length != 5) {
				SDKLog.e("ClientID Format Err!!!");
				return;
			}
			loginType = sdks[0].split(",");
			payType = sdks[1].split(",");
			special = sdks[2];
			mainChannel = sdks[3];
			subChannel = sdks[4];
		}

	}
	public String getClientId() {
		return clientId;
	}
	/**
	 * Only stores the new string; the parsed fields keep the values set by the constructor's
	 * parse.
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String[] getLoginType() {
		return loginType;
	}
	public void setLoginType(String[] loginType) {
		this.loginType = loginType;
	}
	public String[] getPayType() {
		return payType;
	}
	public void setPayType(String[] payType) {
		this.payType = payType;
	}
	public String getSpecial() {
		return special;
	}
	public void setSpecial(String special) {
		this.special = special;
	}
	public String getMainChannel() {
		return mainChannel;
	}
	public void setMainChannel(String mainChannel) {
		this.mainChannel = mainChannel;
	}
	public String getSubChannel() {
		return subChannel;
	}
	public void setSubChannel(String subChannel) {
		this.subChannel = subChannel;
	}
	public String getSys() {
		return sys;
	}
	public void setSys(String sys) {
		this.sys = sys;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
