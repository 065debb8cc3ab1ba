package com.alritra.gamesdk.data;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the Application for reads made before any activity is stored.
 */
public class DataManager {

    private static DataManager instance = null;

    private Application application = null;

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Until this runs, getContext returns null and SDKWrapper's fallback reads fail.
     */
    public void init(Application app) {
        application = app;
    }

    /** Runs on every activity destroy; keeps the Application. */
    public void release() {
    }

    public Context getContext() {
        return application;
    }
}
