/*
 * Keeps the accounts that have logged in on this device in the default Realm, one record per user
 * id, and flags the latest login as last. saveLoginInfo updates or inserts the record and moves
 * the flag inside one transaction, logout only clears the flag, and the read methods turn records
 * into wrappers. The Realm is opened lazily by getRealm, closed by release, and reopened by the
 * next call.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The local account store: one LocalLoginData record per account id, the last logged-in one
 * marked last. Callers get detached wrappers.
 */
public class LocalDataManager {
    private static LocalDataManager ins = null;

    private Realm realm = null;

    public static LocalDataManager getIns() {
        if (ins == null) {
            ins = new LocalDataManager();
        }
        return ins;
    }

    public void init() {
        getRealm();
    }

    /** Runs on every activity destroy; the next use reopens the instance. */
    public synchronized void release() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        realm = null;
    }

    private synchronized Realm getRealm() {
        // Reopens after release() or any other close, so callers never get a closed instance.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    /**
     * Stores the account of a successful login as the last one; returns the stored record, or
     * null when the result names no account.
     */
    public LocalLoginData saveLoginInfo(LoginResult r) {
        if (r == null || r.loginInfo == null) {
            // Nothing is written and no transaction is opened for an empty result.
            return null;
        }
        LoginInfo info = r.loginInfo;
        Realm realm = getRealm();
        realm.beginTransaction();
        try {
            RealmResults<LocalLoginData> all = realm.allObjects(LocalLoginData.class);
            // loginTime only grows, so "newest first" holds even within one millisecond.
            long now = System.currentTimeMillis();
            // Afterwards now is above every stored loginTime, e.g. stored 1000 and 1005 with a
            // clock of 1003 gives 1006.
            for (LocalLoginData d : all) {
                if (d.loginTime >= now) {
                    now = d.loginTime + 1;
                }
            }
            // An existing record for this user is updated in place, so an id never gets a second
            // record.
            LocalLoginData data = realm.where(LocalLoginData.class).equalTo("id", info.userId).findFirst();
            if (data == null) {
                data = new LocalLoginData();
                data.id = info.userId;
            }
            data.token = info.token;
            data.phone = info.mobile;
            data.loginTime = now;
            // An empty password keeps the stored one, so a login without a password does not erase
            // it.
            if (!TextUtils.isEmpty(info.passwd)) {
                data.pwd = info.passwd;
            }
            // Clears the flag on the other records so the saved one is the last login.
            for (LocalLoginData d : all) {
                if (d != data && d.last) {
                    d.last = false;
                    realm.copyToRealmOrUpdate(d);
                }
            }
            data.last = true;
            data = realm.copyToRealmOrUpdate(data);
            return data;
        } finally {
            // Commits in finally, so writes made before an exception are still committed and the
            // exception still propagates.
            realm.commitTransaction();
        }
    }

    public LocalLoginDataWrapper getLastLoginInfo() {
        // Returns the first flagged record, or null before any login or after logout().
        for (LocalLoginData d : getRealm().allObjects(LocalLoginData.class)) {
            if (d.last) {
                return wrap(d);
            }
        }
        return null;
    }

    public LocalLoginDataWrapper getUserInfoWrapperByToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        LocalLoginData d = getRealm().where(LocalLoginData.class).equalTo("token", token).findFirst();
        return d == null ? null : wrap(d);
    }

    /** Every stored account, last login first; empty when none. */
    public ArrayList<LocalLoginDataWrapper> getLocalList() {
        ArrayList<LocalLoginData> all = new ArrayList<>(getRealm().allObjects(LocalLoginData.class));
        // Newest first; equal times keep query order because Collections.sort is stable, e.g. 100,
        // 300, 200 becomes 300, 200, 100.
        Collections.sort(all, new Comparator<LocalLoginData>() {
            @Override
            public int compare(LocalLoginData a, LocalLoginData b) {
                if (a.loginTime == b.loginTime) {
                    return 0;
                }
                return a.loginTime > b.loginTime ? -1 : 1;
            }
        });
        ArrayList<LocalLoginDataWrapper> list = new ArrayList<>();
        for (LocalLoginData d : all) {
            list.add(wrap(d));
        }
        return list;
    }

    /** Unmarks the last account; records and tokens stay for the local-accounts and switch lists. */
    public void logout() {
        Realm realm = getRealm();
        realm.beginTransaction();
        try {
            // Only the flag changes; token and password stay on the record.
            for (LocalLoginData d : realm.allObjects(LocalLoginData.class)) {
                if (d.last) {
                    d.last = false;
                    realm.copyToRealmOrUpdate(d);
                }
            }
        } finally {
            realm.commitTransaction();
        }
    }

    private LocalLoginDataWrapper wrap(LocalLoginData d) {
        LocalLoginDataWrapper w = new LocalLoginDataWrapper();
        w.read(d);
        return w;
    }
}
