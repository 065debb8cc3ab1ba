package com.alritra.gamesdk.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.main.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login and account jobs, run from SDKAPI and the SDK screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void loginOnEmptyStoreShowsPreLoginWithConfiguredChannels() {
        GameHost.launch();
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        SDKAPI.getIns().login(listener);

        Activity screen = GameHost.nextScreen();
        assertTrue(screen instanceof AlriTraPreLoginAct);
        assertEquals("游客登录", label(screen, "login_btn_0"));
        assertEquals("手机号登录", label(screen, "login_btn_1"));
        assertEquals("一键登录", label(screen, "login_btn_2"));
        assertTrue(listener.calls.isEmpty());
    }

    private static String label(Activity screen, String id) {
        TextView v = (TextView) GameHost.view(screen, id);
        assertEquals(View.VISIBLE, v.getVisibility());
        return v.getText().toString();
    }
}
