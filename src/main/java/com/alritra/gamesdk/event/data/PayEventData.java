/*
 * Carries pay data between the steps of a payment. PayReq is what the game asked for; PayData
 * gathers that request with the product info, the chosen pay type, the order, the card details and
 * a raw reply as the payment goes on. All fields are public and start null.
 */
package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.pay.model.CardInfo;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

/**
 * 支付相关事件携带的数据。
 */
public class PayEventData {

    /**
     * The two kinds of product a pay request can name.
     */
    public enum ProductType {
        CHARGE_DIRECT,
        CONSUME_DIAMOND
    }

    /** PAY_BEGIN 的数据：游戏发起的一次支付请求。 */
    public static class PayReq {
        public String prodId;
        public String prodName;
        public String prodCount;
        public String appInfo;
        public SDKCallBack.Pay pay;
        public ProductType productType;

        public PayReq() {
        }
    }

    /** 一次支付的全过程数据；obj 把下单返回的原文（String）带给 onOrderBack。 */
    public static class PayData {
        public PayReq payReq;
        public ProductInfo productInfo;
        public PayType payType;
        public OrderInfo orderInfo;
        public CardInfo cardInfo;
        public Object obj;

        public PayData() {
        }
    }
}
