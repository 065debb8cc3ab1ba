package com.alritra.gamesdk.pay.model;

/**
 * 一种支付方式，如 {"paytype":"alibig","isDefault":1}。
 * isDefault 大于 0 表示默认方式，最大的优先；paytype 要等于 PaySDKs 的 key 才能到达 sdk。
 */
public class PayType {
    public String paytype;
    /**
     * 0 when the reply omits isDefault, so not a default way.
     */
    public int isDefault;

    public PayType() {
    }
}
