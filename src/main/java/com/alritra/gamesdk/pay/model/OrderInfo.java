/*
 * Filled by OrderInfoResult4WX from the orderInfo object of an order reply.
 */
package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * 下单结果：平台订单号和交给支付渠道的数据（没有时为 null）。
 */
public class OrderInfo {
    public String platformOrderId;
    public JSONObject chargeData;

    public OrderInfo() {
    }
}
