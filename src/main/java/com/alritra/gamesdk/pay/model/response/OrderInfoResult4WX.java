/*
 * Reads the platform order id and the channel's charge data from the orderInfo object of an order
 * reply.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.OrderInfo;

import org.json.JSONObject;

/**
 * order 的返回（所有支付方式通用）：
 * {"result":{"code":0,"info":"","orderInfo":{"platformOrderId":"..","chargeData":{..}}}}
 */
public class OrderInfoResult4WX extends ResultBase<OrderInfoResult4WX> {
    public OrderInfo orderInfo;

    @Override
    protected void parseResult(JSONObject result) {
        JSONObject info = result.optJSONObject("orderInfo");
        // Without orderInfo, orderInfo stays null. When it is present, a missing platformOrderId
        // reads as "" while a missing or non-object chargeData reads as null.
        if (info == null) {
            return;
        }
        orderInfo = new OrderInfo();
        orderInfo.platformOrderId = info.optString("platformOrderId");
        orderInfo.chargeData = info.optJSONObject("chargeData");
    }
}
