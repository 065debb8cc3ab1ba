package com.alritra.gamesdk.login.model.data;

/**
 * One-key SMS order: the number to text, the text to send, and the order id to poll.
 */
public class SMSConfigInfo {
    /**
     * All three are non-empty when SMSConfigResult builds this object.
     */
    public String port;
    public String sms;
    public String bindOrderId;
}
