package com.alritra.gamesdk.login.model.data;

import com.alritra.gamesdk.login.model.LocalLoginData;

import java.io.Serializable;

/**
 * A detached copy of one stored account, safe to put in an Intent or hand to another thread.
 * Changes to it do not reach the store.
 */
public class LocalLoginDataWrapper implements Serializable {
    /**
     * Fixed, so serialized copies keep reading back when compatible fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String token;
    private String phone;
    private String pwd;
    private boolean oldData;

    public LocalLoginDataWrapper() {
    }

    /**
     * Copies the fields out of the live object, and a null argument leaves the wrapper unchanged.
     * last and loginTime are not copied.
     */
    public void read(LocalLoginData d) {
        if (d == null) {
            return;
        }
        id = d.id;
        token = d.token;
        phone = d.phone;
        pwd = d.pwd;
        oldData = d.oldData;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isOldData() {
        return oldData;
    }

    /**
     * Changes only this copy. The stored account keeps its phone.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
