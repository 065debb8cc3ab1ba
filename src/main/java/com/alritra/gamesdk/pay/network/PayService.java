/*
 * Declares the three pay endpoints as Retrofit GET requests. Each one sends the app, client and
 * user ids plus the product fields as query parameters, and order also adds payType and a free
 * map.
 */
package com.alritra.gamesdk.pay.network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public interface PayService {

    @GET("open/v4/pay/charge")
    Observable<JsonObject> charge(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("userId") String userId,
            @Query("prodId") String prodId,
            @Query("prodName") String prodName,
            @Query("prodCount") String prodCount,
            @Query("appInfo") String appInfo);

    @GET("open/v4/pay/consume")
    Observable<JsonObject> consume(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("userId") String userId,
            @Query("prodId") String prodId,
            @Query("prodName") String prodName,
            @Query("prodCount") String prodCount,
            @Query("appInfo") String appInfo);

    /**
     * Each entry of extra becomes one more query parameter, so a key equal to a named one such as
     * prodId is sent twice.
     */
    @GET("open/v4/pay/order")
    Observable<JsonObject> order(
            @Query("appId") String appId,
            @Query("clientId") String clientId,
            @Query("userId") String userId,
            @Query("prodId") String prodId,
            @Query("prodName") String prodName,
            @Query("prodCount") String prodCount,
            @Query("appInfo") String appInfo,
            @Query("payType") String payType,
            @QueryMap HashMap<String, String> extra);
}
