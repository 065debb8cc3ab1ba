package com.alritra.main;

import android.app.Application;
import android.content.Context;

import com.alritra.gamesdk.api.SDKAPI;

/**
 * The host's Application: hands the application-level calls to the SDK, which registers the
 * third-party SDKs there.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The SDK receives the base context only after super has attached it.
        SDKAPI.getIns().onAttachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKAPI.getIns().onApplicationCreate(this);
    }
}
