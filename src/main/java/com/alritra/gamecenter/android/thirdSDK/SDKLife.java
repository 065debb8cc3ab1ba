/*
 * Hooks through which each sdk in LifeSDKs gets the activity's resume, pause and result events
 * from ThirdSDKWrapper.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.event.data.GameEventData;

/**
 * 需要 activity 生命周期回调的第三方sdk，注册在 LifeSDKs。
 */
public interface SDKLife {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(GameEventData.ActivityResult result);
}
