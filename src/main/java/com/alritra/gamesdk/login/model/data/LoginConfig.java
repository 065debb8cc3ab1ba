package com.alritra.gamesdk.login.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Which login ways the login screens offer, from the server or from local settings.
 */
public class LoginConfig {
    public boolean account;
    public boolean local;
    public boolean single;
    public String forceLogin;
    public String tips;
    /** Never null: callers read sdks.size() even when no SDK is configured. */
    public List<SdkInfo> sdks = new ArrayList<>();

    /**
     * Gson uses this constructor, so sdks starts as an empty list when the payload has no sdks.
     */
    public LoginConfig() {
    }

    public static class SdkInfo {
        public String name;
        public String label;
        public boolean force;
    }
}
