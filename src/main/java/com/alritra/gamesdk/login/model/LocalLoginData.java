package com.alritra.gamesdk.login.model;

import io.realm.RealmObject;

/**
 * One stored account, keyed by id. oldData marks a record carried over from an older store; only
 * such records are retried when their token is no longer valid.
 */
public class LocalLoginData extends RealmObject {
    public String id;
    public String token;
    public String phone;
    public String pwd;
    public boolean oldData;
    public boolean last;
    public long loginTime;

    /**
     * Realm needs a public no-argument constructor to create objects when reading the store.
     */
    public LocalLoginData() {
    }
}
