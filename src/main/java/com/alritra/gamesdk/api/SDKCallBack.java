package com.alritra.gamesdk.api;

/**
 * Callback types the game implements.
 * Login codes: 0 success, 1 failure, 2 single-player.
 * Pay codes: 0 ok, 1 failed, 2, -1 cancelled, -2 offline/network.
 */
public class SDKCallBack {

    /**
     * On success msg carries the login result JSON; on failure, the failure JSON.
     */
    public interface Login {
        void callback(int code, String msg);
    }

    public interface Pay {
        void callback(int code, String msg);
    }

    public interface UserAction {
        void callback(int action);
    }

    public interface Exit {
        void callback(int code, String msg);
    }

    public interface Extend {
        void callback(int code, String msg);
    }
}
