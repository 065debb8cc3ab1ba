package com.alritra.gamesdk.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of the live SDK screens.
 */
public class ActivityStack {

    private static ActivityStack instance = null;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void onActCreate(Activity a) {
        // Kept unique, so one onActFinish removes a screen that was registered twice.
        if (!activities.contains(a)) {
            activities.add(a);
        }
    }

    public void onActFinish(Activity a) {
        activities.remove(a);
    }

    /**
     * True when no entry other than a is still alive. Screens closed by a plain finish() stay in
     * the list, so finishing and destroyed entries do not count.
     */
    public boolean isEmpty(Activity a) {
        for (Activity e : activities) {
            // a is excluded so a screen can ask whether it is the last one; isDestroyed needs API
            // 17.
            if (e != a && !e.isFinishing() && !e.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    public void finishAll() {
        // Cleared before finishing, so any onActFinish calls during finish() find nothing to
        // remove while the loop runs on a stable copy.
        List<Activity> copy = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity e : copy) {
            if (!e.isFinishing()) {
                e.finish();
            }
        }
    }
}
