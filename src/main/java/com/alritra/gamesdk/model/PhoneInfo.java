/*
 * An immutable holder of seven device identifiers, each passed through orEmpty at construction so
 * that no getter returns null.
 */
package com.alritra.gamesdk.model;

/**
 * Snapshot of the device values sent with loginByToken; "" when unknown.
 */
public class PhoneInfo {

    private final String phoneType;
    private final String deviceName;
    private final String mac;
    private final String imei;
    private final String imsi;
    private final String androidId;
    private final String iccid;

    /**
     * Arguments are taken in a fixed order that the getters mirror; swapping two String arguments
     * at a call site still compiles.
     */
    public PhoneInfo(String phoneType, String deviceName, String mac, String imei, String imsi,
                     String androidId, String iccid) {
        this.phoneType = orEmpty(phoneType);
        this.deviceName = orEmpty(deviceName);
        this.mac = orEmpty(mac);
        this.imei = orEmpty(imei);
        this.imsi = orEmpty(imsi);
        this.androidId = orEmpty(androidId);
        this.iccid = orEmpty(iccid);
    }

    /**
     * Maps null to "" and keeps any other string as given, including blank ones.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMac() {
        return mac;
    }

    public String getIMEI() {
        return imei;
    }

    public String getIMSI() {
        return imsi;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getICCID() {
        return iccid;
    }
}
