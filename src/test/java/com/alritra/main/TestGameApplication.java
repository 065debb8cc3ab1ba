package com.alritra.main;

import android.content.pm.PackageInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under test: GameApplication on a device where WeChat is installed when the
 * game starts (the WeChat SDK checks that once, at application create).
 */
public class TestGameApplication extends GameApplication {
    @Override
    public void onCreate() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(getPackageManager()).installPackage(weChat);
        super.onCreate();
    }
}
