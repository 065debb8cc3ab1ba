/*
 * All three fields are strings, amount included, and stay null until assigned.
 */
package com.alritra.gamesdk.pay.model;

/**
 * 充值卡信息，由卡支付对话框填写。
 */
public class CardInfo {
    public String cardNo;
    public String cardPwd;
    public String amount;

    public CardInfo() {
    }
}
