package com.alritra.gamesdk.pay.model;

import java.util.List;

/**
 * 商品的支付信息；服务器没有给出 types 数组时 types 为 null。
 */
public class ProductInfo {
    /**
     * Empty rather than null when types is present but holds no objects.
     */
    public List<PayType> types;

    public ProductInfo() {
    }
}
