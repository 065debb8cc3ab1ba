package com.alritra.gamesdk.pay;

import com.alritra.gamesdk.api.AlriTraClientID;

/**
 * 支付方式的分类：短信支付、卡支付，其余都走第三方sdk。
 */
public enum PayTypeEnum {
    smspay,
    alritraCard,
    other;

    /**
     * Matches ignoring case; never returns null, because the callers switch on the result.
     */
    public static PayTypeEnum fromString(String paytype) {
        // Null falls through to third-party handling.
        if (paytype == null) {
            return other;
        }
        // Accepts both the client id string and the enum name, e.g. "SMSPAY" matches smspay.
        if (AlriTraClientID.smspay.equalsIgnoreCase(paytype) || smspay.name().equalsIgnoreCase(paytype)) {
            return smspay;
        }
        if (AlriTraClientID.tyCard.equalsIgnoreCase(paytype) || alritraCard.name().equalsIgnoreCase(paytype)) {
            return alritraCard;
        }
        return other;
    }
}
