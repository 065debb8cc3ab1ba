package com.alritra.gamesdk.push.model;

/** One push message: text (alert), id (typushid), payload and state. */
public class PushMessage {
    public String alert;
    public String typushid;
    public String payload;
    /**
     * Read from a broadcast or from storage, state defaults to 3. The bare constructor leaves it
     * 0.
     */
    public int state;

    public PushMessage() {
    }
}
