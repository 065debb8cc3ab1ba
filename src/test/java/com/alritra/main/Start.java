package com.alritra.main;

import android.app.Activity;

import com.alritra.gamesdk.api.SDKAPI;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): the host's part and no more. Starts the server stand-in, launches
 * GameActivity, lets the SDK init and login run, and prints what shows and what reached the game.
 * It asserts nothing and is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class Start {
    @Test
    public void start() {
        GameHost.SERVER.getPort();
        GameActivity game = GameHost.launch();
        System.out.println("== GameActivity started; server on 127.0.0.1:" + GameHost.SERVER.getPort());
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        SDKAPI.getIns().login(listener);
        Activity screen = GameHost.nextScreen();
        System.out.println("== Screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) {
            for (String text : GameHost.visibleTexts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
        }
        System.out.println("== Login callbacks: " + listener.calls);
        for (String[] call : Cocos2dxLuaJavaBridge.CALLS) {
            System.out.println("== Bridge: " + call[0] + "(" + call[1] + ")");
        }
        GameHost.SERVER.stop();
    }
}
