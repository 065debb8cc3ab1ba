/*
 * Drives the SDK's account flows end to end under Robolectric: each test starts the game with
 * GameHost.launch, seeds accounts both on GameHost.SERVER and in the device's Realm store, calls
 * SDKAPI entry points and then clicks through the screens that GameHost.nextScreen returns.
 * Results are read from the GameHost.LoginRecorder, whose calls list holds one string per callback
 * beginning with the code (success strings begin with "0 "), and from server records, toasts,
 * dialogs and started intents. One-key flows need carrierSends to fire the SMS sent report first
 * and only then deliver the text to the server. Asynchronous steps are awaited by polling through
 * GameHost.waitFor.
 */
package com.alritra.gamesdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.gamesdk.login.activity.AlriTraLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraLogoutAct;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.login.activity.AlriTraResetPwdAct;
import com.alritra.gamesdk.login.activity.AlriTraSwitchAccount;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.main.GameActivity;
import com.alritra.main.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs (one-key, switch, logout, single, token, protocol, Home) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static and incremented by store, so within a run every stored account gets a larger login
     * time than the one stored before it.
     */
    private static long loginTime = 1;
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty call list that
     * collects callbacks from every SDKAPI call it makes.
     */
    private final GameHost.LoginRecorder listener = new GameHost.LoginRecorder();
    private GameActivity game;

    /**
     * Sets a ready SIM because the one-key tests here expect the SDK to send an SMS.
     */
    @Before
    public void setUp() {
        game = GameHost.launch();
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // No SMS sent yet in this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * Pressing login_btn_2 sends an SMS to a fixed destination; once the sent report arrives and
     * the server receives the text from 13900000008, the first callback is code 0, the server
     * links that phone to the new uid and the pre-login screen finishes.
     */
    @Test
    public void oneKeyLoginSendsServerSmsAndLogsInAfterCarrierDelivery() throws Exception {
        Activity pre = preLogin();
        assertEquals("一键登录", ((TextView) GameHost.view(pre, "login_btn_2")).getText().toString());
        GameHost.click(pre, "login_btn_2");
        ShadowSmsManager.TextSmsParams sms = sentSms();
        assertEquals("10690000", sms.getDestinationAddress());

        // The callback arrives asynchronously after delivery, so awaitCalls polls for it instead
        // of reading the list at once.
        carrierSends(sms, Activity.RESULT_OK, "13900000008");
        awaitCalls(1);
        assertTrue(listener.calls.get(0).startsWith("0 "));
        assertEquals("13900000008", GameHost.SERVER.mobileOf(SDKWrapper.getInstance().getUid()));
        assertTrue(pre.isFinishing());
    }

    /**
     * loginStored's success is callback 0, so the bind result is callback 1 and awaitCalls waits
     * for two; the uid staying acc.id shows that binding keeps the same account.
     */
    @Test
    public void oneKeyBindGivesTheAccountThePhone() throws Exception {
        LocalLoginData acc = store("", "abc12345", true);
        loginStored();
        SDKAPI.getIns().bindAccountByMobile(listener);
        Activity bind = GameHost.nextScreen();
        assertTrue(bind instanceof AlriTraBindMobAct);
        GameHost.click(bind, "one_key_bind");

        carrierSends(sentSms(), Activity.RESULT_OK, "13900000018");
        awaitCalls(2);
        assertTrue(listener.calls.get(1).startsWith("0 "));
        assertEquals("13900000018", GameHost.SERVER.mobileOf(acc.id));
        assertEquals(acc.id, SDKWrapper.getInstance().getUid());
    }

    /**
     * The second stored account is marked last, so loginStored resumes it; picking the other
     * account's row from the switch list logs in as that one, reported as the second callback.
     */
    @Test
    public void switchAccountListLogsInAsThePickedAccount() {
        LocalLoginData other = store("13900000091", "abc12345", false);
        store("13900000092", "abc12345", true);
        loginStored();
        Activity list = switchScreen();
        assertTrue(list instanceof AlriTraSwitchAccount);
        row(list, other.id).performClick();
        awaitCalls(2);
        assertTrue(listener.calls.get(1).startsWith("0 "));
        assertEquals(other.id, SDKWrapper.getInstance().getUid());
    }

    /**
     * After logout the uid is null and login_type is an empty string; the stored account still
     * makes local_accounts visible on pre-login, and logging out again with nobody logged in only
     * shows a toast.
     */
    @Test // also a logout while logged out
    public void logoutClearsTheLoginAndNextLoginShowsPreLogin() {
        store("13900000101", "abc12345", true);
        loginStored();
        SDKAPI.getIns().logout();
        assertNull(SDKWrapper.getInstance().getUid());
        assertEquals("", prefs().getString("login_type", null));

        Activity pre = preLogin();
        assertEquals(View.VISIBLE, GameHost.view(pre, "local_accounts").getVisibility());

        SDKAPI.getIns().logout();
        assertEquals("账号未登录!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The config change exposes the danji button; the finally restores it because GameHost.SERVER
     * is reached statically, so a failed assertion would otherwise leave the button on for later
     * tests.
     */
    @Test
    public void singlePlayerButtonGivesCode2AndClosesScreens() {
        GameHost.SERVER.setConfig("6", true, true, true, "", "");
        try {
            Activity pre = preLogin();
            GameHost.click(pre, "danji");
            // Code 2 with nothing after the space: no user data is passed for this choice.
            assertEquals("2 ", listener.calls.get(0));
            assertTrue(pre.isFinishing());
        } finally {
            GameHost.SERVER.setConfig("6", true, true, false, "", "");
        }
    }

    /**
     * An account flagged oldData whose token the server has expired is still logged in under the
     * same id, with a toast telling the user the login had lapsed.
     */
    @Test // code 17
    public void expiredTokenOfOldAccountIsRenewedAndLogsIn() {
        LocalLoginData old = store("", "abc12345", true);
        old.oldData = true;
        save(old);
        GameHost.SERVER.expireToken(old.token);
        loginStored();
        assertEquals(old.id, SDKWrapper.getInstance().getUid());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The stored password 123456 triggers an advice dialog on resume; confirming starts the reset
     * screen and cancelling starts pre-login, and neither path reports a callback.
     */
    @Test // code 19
    public void weakPasswordAdviceConfirmOpensResetAndCancelOpensPreLogin() {
        store("13900000121", "123456", true);
        rememberOwnLogin();
        SDKAPI.getIns().login(listener);
        clickDialogButton("确定");
        assertEquals(AlriTraResetPwdAct.class.getName(), GameHost.nextStarted().getComponent().getClassName());

        SDKAPI.getIns().login(listener);
        clickDialogButton("取消");
        assertEquals(AlriTraPreLoginAct.class.getName(), GameHost.nextStarted().getComponent().getClassName());
        assertTrue(listener.calls.isEmpty());
    }

    /**
     * Clicking check_ll unchecks the agreement box, after which the guest button only shows a
     * toast and sends no request, as the unchanged request count proves; closing the protocol
     * dialog ticks the box again.
     */
    @Test
    public void uncheckedProtocolBlocksLoginAndClosingProtocolChecksTheBox() {
        Activity pre = preLogin();
        GameHost.click(pre, "check_ll");
        int requests = GameHost.SERVER.requests.size();
        GameHost.click(pre, "login_btn_0");
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, GameHost.SERVER.requests.size());
        assertTrue(listener.calls.isEmpty());

        GameHost.click(pre, "protocol");
        clickDialogButton("关闭");
        assertTrue(((CheckBox) GameHost.view(pre, "check")).isChecked());
    }

    /**
     * A Home press is simulated by the system-dialog close broadcast with reason homekey; when the
     * game restarts, the bind screen is reopened with the same account id in its tip.
     */
    @Test
    public void homeOnSdkScreenIsReopenedWithItsDataByGameRestart() {
        LocalLoginData acc = store("", "abc12345", true);
        loginStored();
        SDKAPI.getIns().bindAccountByMobile(listener);
        GameHost.nextScreen();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        GameHost.idle();

        game.onRestart(); // the game comes back from Home
        Activity again = GameHost.nextScreen();
        assertTrue(again instanceof AlriTraBindMobAct);
        assertEquals("当前账号ID：" + acc.id, text(again, "tip_text"));
    }

    // ---- error paths and branches ----

    @Test
    public void refusedOneKeySendFallsBackToMobileLoginWithoutPassword() throws Exception {
        // A generic-failure sent report makes the SDK give up on one-key login and start the
        // SMS-code login screen with a toast, with no callback.
        Activity pre = preLogin();
        GameHost.click(pre, "login_btn_2");
        sentSms().getSentIntent().send(RuntimeEnvironment.getApplication(), SmsManager.RESULT_ERROR_GENERIC_FAILURE,
                null, NO_FINISH, null);
        Intent next = GameHost.nextStarted();
        assertEquals(AlriTraLoginAct.class.getName(), next.getComponent().getClassName());
        assertEquals("一键登录失败，请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(listener.calls.isEmpty());
    }

    /**
     * With a null mobile the server never receives the text, so the SDK's status polls never
     * confirm; its fallback may come after one waitFor has timed out, so a null intent gets a
     * second wait.
     */
    @Test
    public void oneKeyLoginStillUnconfirmedAfterFivePollsFallsBackToMobileLogin() throws Exception {
        Activity pre = preLogin();
        GameHost.click(pre, "login_btn_2");
        carrierSends(sentSms(), Activity.RESULT_OK, null); // the SMS never reaches the server
        Intent next = GameHost.nextStarted(); // five polls, a second apart: allow a second wait
        if (next == null) {
            next = GameHost.nextStarted();
        }
        assertEquals(AlriTraLoginAct.class.getName(), next.getComponent().getClassName());
        assertEquals("一键登录失败，请输入手机号", ShadowToast.getTextOfLatestToast());
        // The waiting dialog must be dismissed once the fallback starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * failNextSmsCheck makes the first status query fail, which should trigger the fallback at
     * once rather than after further polls.
     */
    @Test
    public void oneKeyStatusQueryErrorFallsBackToMobileLogin() throws Exception {
        Activity pre = preLogin();
        GameHost.click(pre, "login_btn_2");
        GameHost.SERVER.failNextSmsCheck();
        carrierSends(sentSms(), Activity.RESULT_OK, null);
        assertEquals(AlriTraLoginAct.class.getName(), GameHost.nextStarted().getComponent().getClassName());
        assertEquals("一键登录失败，请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * In the switch list, the current account's row opens the password reset screen, while an
     * account without a phone opens the bind screen with that account's id in KEY_BIND_ID.
     */
    @Test
    public void switchListCurrentAccountOpensResetAndPhonelessAccountOpensBind() {
        LocalLoginData noPhone = store("", "abc12345", false);
        LocalLoginData current = store("13900000093", "abc12345", true);
        loginStored();
        Activity list = switchScreen();
        row(list, current.id).performClick();
        assertEquals(AlriTraResetPwdAct.class.getName(), GameHost.nextStarted().getComponent().getClassName());
        row(list, noPhone.id).performClick();
        Intent bind = GameHost.nextStarted();
        assertEquals(AlriTraBindMobAct.class.getName(), bind.getComponent().getClassName());
        assertEquals(noPhone.id, bind.getStringExtra("KEY_BIND_ID"));
    }

    /**
     * With only one stored account the switch call opens the logout screen instead of a list, and
     * the phone is masked to its first three and last four digits: 13900000094 becomes
     * 139****0094.
     */
    @Test
    public void switchWithOneStoredAccountShowsLogoutScreenWithPhoneAndId() {
        LocalLoginData acc = store("13900000094", "abc12345", true);
        loginStored();
        Activity logout = switchScreen();
        assertTrue(logout instanceof AlriTraLogoutAct);
        assertEquals("当前账号：139****0094（ID：" + acc.id + "）", text(logout, "tip_text"));
    }

    /**
     * Unlike the oldData case above, an ordinary account with an expired token is not renewed:
     * login falls back to pre-login and reports nothing.
     */
    @Test
    public void expiredTokenOfNewAccountShowsPreLogin() {
        LocalLoginData acc = store("", "abc12345", true);
        GameHost.SERVER.expireToken(acc.token);
        rememberOwnLogin();
        SDKAPI.getIns().login(listener);
        assertTrue(GameHost.nextScreen() instanceof AlriTraPreLoginAct);
        assertTrue(listener.calls.isEmpty());
    }

    // ---- helpers ----

    private static final PendingIntent.OnFinished NO_FINISH = new PendingIntent.OnFinished() {
        // Empty on purpose, so that sent intents can be fired with a finish callback that takes no
        // action.
        public void onSendFinished(PendingIntent pi, Intent intent, int resultCode, String data, android.os.Bundle extras) {
        }
    };

    /** An account of the server stored on the device; last = the one the next login resumes. */
    private static LocalLoginData store(String mobile, String pwd, boolean last) {
        // The server creates the user and issues its token first, so the device record holds an id
        // and token the server accepts.
        LocalLoginData d = new LocalLoginData();
        d.id = GameHost.SERVER.createUser(mobile, pwd);
        d.token = GameHost.SERVER.issueToken(d.id);
        d.phone = mobile;
        d.pwd = pwd;
        d.last = last;
        d.loginTime = loginTime++;
        save(d);
        return d;
    }

    /**
     * copyToRealmOrUpdate inside a transaction replaces an existing record with the same key,
     * which lets a test change a stored account (as with oldData) and save it again.
     */
    private static void save(LocalLoginData d) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(d);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The same preferences file where the SDK keeps login_type, as the logout test's check of that
     * key relies on.
     */
    private static android.content.SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The login type a returning user left behind, so that login resumes the stored account. */
    private static void rememberOwnLogin() {
        // commit writes synchronously, so the value is in place before the following SDKAPI.login
        // reads it.
        prefs().edit().putString("login_type", "tyId").commit();
    }

    /**
     * Counts earlier callbacks first so it works after other calls, then requires exactly the next
     * callback to be a success.
     */
    private void loginStored() {
        rememberOwnLogin();
        int before = listener.calls.size();
        SDKAPI.getIns().login(listener);
        awaitCalls(before + 1);
        assertTrue(listener.calls.get(before).startsWith("0 "));
    }

    private Activity preLogin() {
        SDKAPI.getIns().login(listener);
        Activity pre = GameHost.nextScreen();
        assertTrue(pre instanceof AlriTraPreLoginAct);
        return pre;
    }

    /**
     * Which screen appears depends on the store: a list for several accounts, the logout screen
     * for one.
     */
    private Activity switchScreen() {
        SDKAPI.getIns().switchAccount(listener);
        return GameHost.nextScreen();
    }

    /**
     * The failure message prints every recorded callback, which shows what arrived instead of a
     * success.
     */
    private void awaitCalls(final int n) {
        assertTrue("login callbacks: " + listener.calls, GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listener.calls.size() >= n;
            }
        }));
    }

    /**
     * The SMS may be sent after the click returns, hence the wait; setUp cleared the previous
     * message, so a stale one cannot satisfy it.
     */
    private static ShadowSmsManager.TextSmsParams sentSms() {
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue(GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sms.getLastSentTextMessageParams() != null;
            }
        }));
        return sms.getLastSentTextMessageParams();
    }

    /** The carrier's part: the sent report, then the SMS reaching the server from that phone (not when null). */
    private static void carrierSends(ShadowSmsManager.TextSmsParams sms, int result, String mobile) throws Exception {
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), result, null, NO_FINISH, null);
        // Idling lets the SDK handle the sent report before the server sees the text, matching the
        // carrier's order.
        GameHost.idle();
        if (mobile != null) {
            GameHost.SERVER.smsUp(mobile, sms.getText());
        }
    }

    /**
     * Searches the rows for one whose text contains "ID:" plus the id and fails the test with that
     * id when none matches.
     */
    private static View row(Activity list, String id) {
        ViewGroup rows = (ViewGroup) GameHost.view(list, "account_list");
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().contains("ID:" + id)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + id);
    }

    private static String text(Activity act, String id) {
        return ((TextView) GameHost.view(act, id)).getText().toString();
    }

    /**
     * Waits until the latest dialog is showing and holds a view with exactly this label, then
     * clicks it and idles so its effects run before the test goes on.
     */
    private static void clickDialogButton(final String label) {
        assertTrue(GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && find(d.getWindow().getDecorView(), label) != null;
            }
        }));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        GameHost.idle();
    }

    /**
     * Depth-first search of the view tree for a TextView (buttons included, since they extend it)
     * whose whole text equals the label; returns null when none does.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
