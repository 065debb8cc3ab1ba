package com.alritra.gamesdk.login.model.data;

/**
 * The account of a successful loginByToken. passwd is the password the server generated for a
 * guest or ID account ("" when the user chose one).
 */
public class LoginInfo {
    /**
     * Non-empty whenever LoginResult builds this object.
     */
    public String userId;
    public String token;
    public String mobile;
    public String passwd;
}
