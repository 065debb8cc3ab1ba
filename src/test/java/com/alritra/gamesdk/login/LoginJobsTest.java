/*
 * Covers guest, SMS-code, password, registration, password-reset and bind-by-code flows: each test
 * launches the game, calls SDKAPI.login or bindAccountByMobile with a GameHost.LoginRecorder,
 * moves between screens by view id with GameHost.click and nextScreen, and fills fields with type.
 * Outcomes are read from the recorder's first callback, parsed as JSON after its "0 " prefix, from
 * GameHost.SERVER's users, sent codes and request log, and from LocalDataManager's last stored
 * login. Deeper screens are reached through the chain preLogin, mobileLogin, pwdLogin, and each
 * link asserts the screen class before returning it.
 */
package com.alritra.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraPwdLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraRegistAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.main.GameActivity;
import com.alritra.main.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and account jobs, run from SDKAPI and the SDK screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * With nothing stored, login opens pre-login with all three channel buttons visible and makes
     * no callback yet.
     */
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

    /**
     * The guest button carries the tag tyGuest; its login creates a guest on the server and stores
     * the account locally with a token that the server maps back to the same uid.
     */
    @Test
    public void guestButtonLogsInAndStoresAccount() {
        GameHost.launch();
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        Activity pre = preLogin(listener);
        assertEquals("tyGuest", GameHost.view(pre, "login_btn_0").getTag());
        GameHost.click(pre, "login_btn_0");

        String uid = loggedIn(listener);
        assertTrue(requested("user/createGuest"));
        assertTrue(pre.isFinishing());
        assertEquals(uid, SDKWrapper.getInstance().getUid());
        LocalLoginDataWrapper stored = LocalDataManager.getIns().getLastLoginInfo();
        assertEquals(uid, stored.getId());
        assertEquals(uid, GameHost.SERVER.userIdOf(stored.getToken()));
    }

    /**
     * The request log is cleared after the first login, so the checks see only the second login,
     * which resumes by token and starts no screen.
     */
    @Test
    public void secondLoginResumesStoredAccountWithoutScreen() {
        GameHost.launch();
        String uid = guestLogin();
        GameHost.SERVER.requests.clear();

        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        SDKAPI.getIns().login(listener);
        assertEquals(uid, loggedIn(listener));
        assertTrue(requested("user/loginByToken"));
        assertFalse(requested("user/createGuest"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * After a code is requested the button is disabled and shows a 60-second countdown; the code
     * is read back from the server through sentCode.
     */
    @Test
    public void smsCodeLoginLogsInPhoneAccount() {
        GameHost.launch();
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        Activity screen = mobileLogin(listener);
        String phone = "13907710301";
        type(screen, "account", phone);
        GameHost.click(screen, "get_sms_code");
        TextView codeButton = (TextView) GameHost.view(screen, "get_sms_code");
        assertFalse(codeButton.isEnabled());
        assertEquals("60秒后重发", codeButton.getText().toString());

        type(screen, "sms_code", sentCode(phone));
        GameHost.click(screen, "login_btn");
        String uid = loggedIn(listener);
        assertEquals(phone, GameHost.SERVER.mobileOf(uid));
        assertEquals(uid, SDKWrapper.getInstance().getUid());
    }

    /**
     * The user exists on the server before the screen opens, so the login must resolve to that uid
     * and become the stored last login.
     */
    @Test
    public void passwordLoginLogsInPhoneAccount() {
        GameHost.launch();
        String phone = "13907710401";
        String uid = GameHost.SERVER.createUser(phone, "pass4321");
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        Activity screen = pwdLogin(listener);
        type(screen, "account", phone);
        type(screen, "password", "pass4321");
        GameHost.click(screen, "submit");
        assertEquals(uid, loggedIn(listener));
        assertEquals(uid, LocalDataManager.getIns().getLastLoginInfo().getId());
    }

    /**
     * Registration must add exactly one server user and store the phone both on the server and in
     * the local record.
     */
    @Test
    public void registerLogsInNewUserWithPhone() {
        GameHost.launch();
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        Activity pwd = pwdLogin(listener);
        GameHost.click(pwd, "regist");
        Activity screen = GameHost.nextScreen();
        assertTrue(screen instanceof AlriTraRegistAct);

        String phone = "13907710501";
        type(screen, "account", phone);
        GameHost.click(screen, "get_sms_code");
        type(screen, "sms_code", sentCode(phone));
        int users = GameHost.SERVER.userCount();
        GameHost.click(screen, "submit");
        String uid = loggedIn(listener);
        assertEquals(users + 1, GameHost.SERVER.userCount());
        assertEquals(phone, GameHost.SERVER.mobileOf(uid));
        assertEquals(phone, LocalDataManager.getIns().getLastLoginInfo().getPhone());
    }

    /**
     * Submitting the reset stores the new password on the server, logs in as the same uid and
     * sends a checkPassword request.
     */
    @Test
    public void resetPasswordChangesItAndLogsIn() {
        GameHost.launch();
        String phone = "13907710601";
        String uid = GameHost.SERVER.createUser(phone, "oldpass6");
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        Activity pwd = pwdLogin(listener);
        GameHost.click(pwd, "forgot_pwd");
        Activity screen = GameHost.nextScreen();
        assertTrue(screen instanceof AlriTraResetPwdAct);

        type(screen, "account", phone);
        type(screen, "password", "newpass6");
        GameHost.click(screen, "get_sms_code");
        type(screen, "sms_code", sentCode(phone));
        GameHost.click(screen, "submit");
        assertEquals(uid, loggedIn(listener));
        assertEquals("newpass6", GameHost.SERVER.passwordOf(uid));
        assertTrue(requested("user/checkPassword"));
    }

    /**
     * An absent SIM hides the one-key container and leaves the code form; the bindByTyID request
     * is checked before submit, since it already appears by the time the code has been sent.
     */
    @Test
    public void bindMobileByCodeGivesGuestThePhone() {
        GameActivity game = GameHost.launch();
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        String uid = guestLogin();

        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        SDKAPI.getIns().bindAccountByMobile(listener);
        Activity screen = GameHost.nextScreen();
        assertTrue(screen instanceof AlriTraBindMobAct);
        assertEquals(View.VISIBLE, GameHost.view(screen, "bind_container").getVisibility());
        assertEquals(View.GONE, GameHost.view(screen, "one_key_container").getVisibility());

        String phone = "13907710701";
        type(screen, "account", phone);
        GameHost.click(screen, "get_sms_code");
        type(screen, "sms_code", sentCode(phone));
        assertTrue(requested("user/bindByTyID"));
        GameHost.click(screen, "submit");
        assertEquals(uid, loggedIn(listener));
        assertEquals(phone, GameHost.SERVER.mobileOf(uid));
        assertEquals(phone, LocalDataManager.getIns().getLastLoginInfo().getPhone());
    }

    // ---- error paths and branches ----

    // An own type remembered, the store emptied (a relaunch clears it) → tyAccount.
    @Test
    public void rememberedOwnTypeOnEmptyStoreLogsInByTyAccount() {
        // The login starts no screen, creates a fresh guest on the server and makes it both the
        // current uid and the stored last login.
        GameHost.launch();
        guestLogin();
        GameHost.launch();
        GameHost.SERVER.requests.clear();

        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        SDKAPI.getIns().login(listener);
        String uid = loggedIn(listener);
        assertTrue(requested("user/createGuest"));
        assertEquals(uid, LocalDataManager.getIns().getLastLoginInfo().getId());
        assertEquals(uid, SDKWrapper.getInstance().getUid());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A seven-digit number is rejected on the device with the sdk_input_error_00 text, no code
     * request is sent and the button stays enabled; a valid number with a wrong code gets an error
     * toast and the screen stays open.
     */
    @Test
    public void smsCodeLoginRejectsBadPhoneAndWrongCode() {
        GameHost.launch();
        Activity screen = mobileLogin(new GameHost.LoginRecorder());
        GameHost.SERVER.requests.clear();
        type(screen, "account", "1390771");
        GameHost.click(screen, "get_sms_code");
        assertEquals(text(screen, "sdk_input_error_00"), ShadowToast.getTextOfLatestToast());
        assertTrue(GameHost.view(screen, "get_sms_code").isEnabled());
        assertFalse(requested("user/sendSmsVerifyCode"));

        String phone = "13907710302";
        type(screen, "account", phone);
        GameHost.click(screen, "get_sms_code");
        type(screen, "sms_code", wrong(sentCode(phone)));
        GameHost.click(screen, "login_btn");
        waitToast("验证码错误");
        assertTrue(screen instanceof AlriTraLoginAct && !screen.isFinishing());
    }

    /**
     * An empty password is refused locally with sdk_input_error_01 and no checkPassword request;
     * after GameHost.later moves the clock on, a wrong password yields the server's error toast
     * and no callback.
     */
    @Test
    public void passwordLoginRejectsEmptyAndWrongPassword() {
        GameHost.launch();
        String phone = "13907710402";
        GameHost.SERVER.createUser(phone, "pass4321");
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        Activity screen = pwdLogin(listener);
        GameHost.SERVER.requests.clear();
        type(screen, "account", phone);
        GameHost.click(screen, "submit");
        assertEquals(text(screen, "sdk_input_error_01"), ShadowToast.getTextOfLatestToast());
        assertFalse(requested("user/checkPassword"));

        GameHost.later();
        type(screen, "password", "wrong999");
        GameHost.click(screen, "submit");
        waitToast("手机号或密码错误");
        assertTrue(listener.calls.isEmpty());
    }

    // ---- helpers ----

    private static String label(Activity screen, String id) {
        // Requiring visibility makes a hidden button fail the test instead of its text being read.
        TextView v = (TextView) GameHost.view(screen, id);
        assertEquals(View.VISIBLE, v.getVisibility());
        return v.getText().toString();
    }

    /** SDKAPI.login on an empty store: the pre-login screen. */
    private static Activity preLogin(GameHost.LoginRecorder listener) {
        SDKAPI.getIns().login(listener);
        Activity pre = GameHost.nextScreen();
        assertTrue(pre instanceof AlriTraPreLoginAct);
        return pre;
    }

    /** Guest login through the pre-login screen; returns the user id. Leaves the bus clock moved on. */
    private static String guestLogin() {
        GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
        GameHost.click(preLogin(listener), "login_btn_0");
        String uid = loggedIn(listener);
        GameHost.later();
        return uid;
    }

    /** The pre-login screen's tyAccount button: the SMS-code login screen. */
    private static Activity mobileLogin(GameHost.LoginRecorder listener) {
        // The button's tag is checked before clicking, so the test breaks if login_btn_1 stops
        // being the tyAccount channel.
        Activity pre = preLogin(listener);
        assertEquals("tyAccount", GameHost.view(pre, "login_btn_1").getTag());
        GameHost.click(pre, "login_btn_1");
        Activity screen = GameHost.nextScreen();
        assertTrue(screen instanceof AlriTraLoginAct);
        return screen;
    }

    /** The SMS-code login screen's password link: the password login screen. */
    private static Activity pwdLogin(GameHost.LoginRecorder listener) {
        Activity mobile = mobileLogin(listener);
        GameHost.click(mobile, "pwdLogin");
        Activity screen = GameHost.nextScreen();
        assertTrue(screen instanceof AlriTraPwdLoginAct);
        return screen;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity screen, String id, String text) {
        ((EditText) GameHost.view(screen, id)).setText(text);
    }

    /**
     * Looks the string resource up by name at runtime, so assertions compare toasts with whatever
     * that resource holds.
     */
    private static String text(Activity screen, String name) {
        return screen.getString(screen.getResources().getIdentifier(name, "string", screen.getPackageName()));
    }

    /** Waits for the listener's first callback, which must be code 0; returns its userId. */
    private static String loggedIn(final GameHost.LoginRecorder listener) {
        assertTrue("no login callback", GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !listener.calls.isEmpty();
            }
        }));
        String call = listener.calls.get(0);
        assertTrue(call, call.startsWith("0 "));
        try {
            return new JSONObject(call.substring(2)).getJSONObject("result").getString("userId");
        } catch (Exception e) {
            throw new AssertionError(call, e);
        }
    }

    /** The verification code the server sent to phone (the carrier hook). */
    private static String sentCode(final String phone) {
        assertTrue("no code sent", GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GameHost.SERVER.lastCode(phone) != null;
            }
        }));
        return GameHost.SERVER.lastCode(phone);
    }

    /**
     * Returns a six-digit code sure to differ from the real one: "000000", or "111111" when the
     * real code is "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Only the latest toast counts, so an earlier matching toast that was replaced does not
     * satisfy it.
     */
    private static void waitToast(final String text) {
        assertTrue("no toast " + text, GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    /**
     * Iterates while holding the list's monitor, so it does not overlap with code that appends
     * under the same lock.
     */
    private static boolean requested(String path) {
        synchronized (GameHost.SERVER.requests) {
            for (String r : GameHost.SERVER.requests) {
                // The trailing "?" keeps a path from matching a longer one: "user/loginByToken"
                // matches "/open/v4/user/loginByToken?..." but not
                // "/open/v4/user/loginByTokenX?...".
                if (r.startsWith("/open/v4/" + path + "?")) {
                    return true;
                }
            }
        }
        return false;
    }
}
