package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

import java.io.Serializable;

public class ViewEventData {

    /** What a login screen collected from the user. */
    public static class LoginClick implements Serializable {
        public String account;
        public String smsCode;
        public String password;
        /** "register" or "set_password". */
        public String typeVerifyCode;
        public LocalLoginDataWrapper localLoginData;

        public LoginClick() {
        }
    }
}
