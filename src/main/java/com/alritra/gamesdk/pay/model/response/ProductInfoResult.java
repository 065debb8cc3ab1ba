/*
 * Converts the types array of a charge reply into PayType objects, in server order, for the caller
 * to choose a payment way from.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * charge 的返回：{"result":{"code":0,"info":"","productInfo":{"types":[{"paytype":..,"isDefault":..}]}}}
 */
public class ProductInfoResult extends ResultBase<ProductInfoResult> {
    public ProductInfo productInfo;

    @Override
    protected void parseResult(JSONObject result) {
        JSONObject info = result.optJSONObject("productInfo");
        // Three outcomes: no productInfo leaves productInfo null; productInfo without a types
        // array gives a ProductInfo whose types is null; otherwise types is a list, possibly
        // empty.
        if (info == null) {
            return;
        }
        productInfo = new ProductInfo();
        JSONArray types = info.optJSONArray("types");
        if (types == null) {
            return;
        }
        productInfo.types = new ArrayList<PayType>();
        for (int i = 0; i < types.length(); i++) {
            // Entries that are not objects are skipped rather than failing the parse; a missing
            // paytype reads as "" and a missing isDefault as 0, which is not a default.
            JSONObject t = types.optJSONObject(i);
            if (t == null) {
                continue;
            }
            PayType pt = new PayType();
            pt.paytype = t.optString("paytype");
            pt.isDefault = t.optInt("isDefault");
            productInfo.types.add(pt);
        }
    }
}
