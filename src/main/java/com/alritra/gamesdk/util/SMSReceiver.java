/*
 * Turns each SMS_RECEIVED broadcast into EventBus events carrying the sender address and body, one
 * event per SmsMessage the intent yields. A text sent in several parts therefore arrives as
 * several events. Other actions, and intents with no parsable messages, are ignored.
 */
package com.alritra.gamesdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;

/**
 * Publishes each incoming SMS on SMS_RECEIVERD_EVENT. Registered by SMSSender.init.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Immutable payload published on SMS_RECEIVERD_EVENT. When built by onReceive, neither field
     * is null.
     */
    public static class SmsReceiverEvent {
        private final String sender;
        private final String message;

        public SmsReceiverEvent(String sender, String message) {
            this.sender = sender;
            this.message = message;
        }

        public String getSender() {
            return sender;
        }

        public String getMessage() {
            return message;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips a null intent or any other action delivered to this receiver.
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // Null entries are skipped rather than ending the loop, so the remaining parts are still
        // published.
        for (SmsMessage sms : messages) {
            if (sms == null) {
                continue;
            }
            // Null parts become "", since subscribers compare the sender with equals.
            String sender = sms.getOriginatingAddress();
            String body = sms.getMessageBody();
            EventBus.publish(EventConsts.SMS_RECEIVERD_EVENT, new SmsReceiverEvent(
                    sender == null ? "" : sender, body == null ? "" : body));
        }
    }
}
