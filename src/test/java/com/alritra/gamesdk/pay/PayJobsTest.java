/*
 * Robolectric tests that log in as a guest on a GameActivity and then drive SDKAPI's pay,
 * diamond-consume, exit, extension, third-login, account-switch and lifecycle calls. Each test
 * shapes the server's replies through GameHost.SERVER setters before calling in. Results are read
 * from four places: the recorded callbacks, SERVER.requests, the dialogs shown since login, and
 * WXAPIFactory.SENT. loggedIn() must run first, because it stores how many dialogs the login
 * showed so that payDialogs() returns only later ones. waitFor(cb) stops at either a callback or a
 * showing dialog, so a test can go on to tap through that dialog.
 */
package com.alritra.gamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraCardPayDialog;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.login.activity.AlriTraBindMobAct;
import com.alritra.main.GameActivity;
import com.alritra.main.GameHost;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import payapp.AlipayApp;
import payapp.UnionPayActivity;
import payapp.UnionPayApp;

import static com.alritra.main.GameHost.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay, exit, extension and third-login jobs, run from SDKAPI on a logged-in GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Pay-type entries in the shape the server lists them; isDefault 0 leaves the choice open,
     * while chargeWithDefaultTypeSkipsDialog shows an entry with isDefault 1 is charged without
     * asking.
     */
    private static final String ALI = "{\"paytype\":\"alibig\",\"isDefault\":0}";
    private static final String UNION = "{\"paytype\":\"unionpay\",\"isDefault\":0}";

    @Test
    public void chargeWithOneTypeGoesToAlipay() {
        // With only one pay type no dialog is shown; with no Alipay result set beforehand the
        // first charge calls back "-1 cancel", and the order request names alibig.
        loggedIn();
        SERVER.setPayTypes("p.one", "[" + ALI + "]");
        PayRecorder cb = pay("p.one", "1");
        assertEquals("-1 cancel", cb.calls.get(0));
        assertTrue(lastRequest("pay/order").contains("payType=alibig"));

        // Moves the clock on before the second pay, as loggedIn does after the login's events.
        GameHost.later();
        AlipayApp.setNextResult("success");
        cb = pay("p.one", "1");
        assertEquals("0 success", cb.calls.get(0));
        assertTrue(payDialogs().isEmpty());
    }

    @Test
    public void chargeWithDefaultTypeSkipsDialog() {
        loggedIn();
        // The default alibig entry is listed second, so the choice follows isDefault and not list
        // order.
        SERVER.setPayTypes("p.dflt", "[" + UNION + ",{\"paytype\":\"alibig\",\"isDefault\":1}]");
        AlipayApp.setNextResult("success");
        PayRecorder cb = pay("p.dflt", "1");
        assertEquals("0 success", cb.calls.get(0));
        assertTrue(lastRequest("pay/order").contains("payType=alibig"));
        assertTrue(payDialogs().isEmpty());
    }

    @Test
    public void chargeWithoutDefaultPicksUnionPayFromDialog() {
        GameActivity game = loggedIn();
        SERVER.setPayTypes("p.pick", "[" + ALI + "," + UNION + "]");
        PayRecorder cb = pay("p.pick", "1");
        // Two types and no default bring up the type dialog; waitFor stopped there with the
        // callback still empty.
        Dialog types = lastPayDialog();
        assertTrue(texts(types).containsAll(Arrays.asList("alibig", "unionpay")));

        tap(types, "unionpay");
        UnionPayApp.setNextResult("success");
        // The UnionPay success result closes the type dialog and reaches the pay callback as "0
        // success".
        answerUnionPay(game);
        assertFalse(types.isShowing());
        assertEquals("0 success", cb.calls.get(0));
    }

    @Test
    public void cardTypeOpensCardDialogAndNoChannelTakesIt() {
        loggedIn();
        SERVER.setPayTypes("p.card", "[" + ALI + ",{\"paytype\":\"tyCard\",\"isDefault\":0}]");
        PayRecorder cb = pay("p.card", "1");
        Dialog types = lastPayDialog();
        // Counted before the tap so the final assert proves the card path sent no request to the
        // server.
        int requests = SERVER.requests.size();
        tap(types, "tyCard");
        Dialog card = lastPayDialog();
        assertTrue(card instanceof AlriTraCardPayDialog);
        // views() walks the dialog depth-first, so the three fields are filled in layout order.
        List<EditText> fields = views(card.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("1234567890");
        fields.get(1).setText("8888");
        fields.get(2).setText("50");

        // No pay channel handles tyCard, so confirming the card closes both dialogs and calls back
        // -1 naming the type.
        tap(card, "确定");
        waitFor(cb);
        assertEquals(Arrays.asList("-1 no pay sdk: tyCard"), cb.calls);
        assertFalse(card.isShowing());
        assertFalse(types.isShowing());
        assertEquals(requests, SERVER.requests.size());
    }

    @Test
    public void weChatPayHandsWeChatAPayReqFromChargeData() {
        loggedIn();
        SERVER.setPayTypes("p.wx", "[{\"paytype\":\"weixin\",\"isDefault\":0}]");
        // The order request carries the WeChat app id, and the PayReq handed to WeChat is built
        // from the charge data with that id and the fixed package value.
        PayReq req = (PayReq) weChatPay("p.wx");
        assertTrue(lastRequest("pay/order").contains("wxappId=wx0000000000000000"));
        assertEquals("wx0000000000000000", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.length() > 0 && req.sign.length() > 0);
    }

    @Test
    public void consumeDiamondWithEnoughDiamonds() {
        loggedIn();
        // Five diamonds cover a count of 2, so consume calls back 0 with the reply JSON naming the
        // product and shows no dialog.
        SERVER.setDiamonds(SDKWrapper.getInstance().getUid(), 5);
        PayRecorder cb = consume("d.gem", "2");
        assertTrue(cb.calls.get(0).startsWith("0 {"));
        assertTrue(cb.calls.get(0).contains("\"prodId\":\"d.gem\""));
        assertTrue(payDialogs().isEmpty());
    }

    @Test
    public void exitAndExtendReachTheirCallbacks() {
        loggedIn();
        PayRecorder exit = new PayRecorder();
        // Both exit forms call back code 0 with an empty message; GameHost.later separates the two
        // calls as in the charge tests.
        SDKAPI.getIns().exit(exit.asExit());
        GameHost.idle();
        GameHost.later();
        SDKAPI.getIns().exit("weixin", exit.asExit());
        GameHost.idle();
        assertEquals(Arrays.asList("0 ", "0 "), exit.calls);

        // finalExit has no callback; its only trace is the log line.
        SDKAPI.getIns().finalExit("weixin");
        GameHost.idle();
        assertTrue(logged("third sdk exit finally"));

        PayRecorder extend = new PayRecorder();
        // An extension name no SDK handles comes back as -1 with the name in the message.
        SDKAPI.getIns().thirdExtend("getUserInfo", extend.asExtend());
        GameHost.idle();
        assertEquals(Arrays.asList("-1 unsupported: getUserInfo"), extend.calls);
    }

    @Test
    public void weChatLoginSendsAuthRequest() {
        GameActivity game = loggedIn();
        // Cleared so the count of one below is this login's request alone.
        WXAPIFactory.SENT.clear();
        SDKAPI.getIns().thirdLogin(game, "weixin");
        GameHost.idle();
        // thirdLogin stores the chosen type under login_type in the preferences named after the
        // package.
        assertEquals("weixin", game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE)
                .getString("login_type", null));
        assertEquals(1, WXAPIFactory.SENT.size());
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.SENT.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertFalse(req.state.isEmpty());
    }

    @Test
    public void lifecycleReachesLifeSDKs() {
        GameActivity game = loggedIn();
        final List<String> seen = new ArrayList<>();
        // Stays registered for the JVM's later tests, so it only records.
        LifeSDKs.get().regist(new SDKLife() {
            public void onResume(Activity activity) {
                seen.add("resume");
            }

            public void onPause(Activity activity) {
                seen.add("pause");
            }

            public void onActivityResult(GameEventData.ActivityResult r) {
                seen.add("result " + r.requestCode);
            }
        });
        // Driven through Instrumentation and the shadow so GameActivity's own lifecycle callbacks
        // run; seen must list them in the order they were triggered.
        new Instrumentation().callActivityOnPause(game);
        GameHost.idle();
        new Instrumentation().callActivityOnResume(game);
        GameHost.idle();
        shadowOf(game).callOnActivityResult(4242, Activity.RESULT_OK, new Intent());
        GameHost.idle();
        assertEquals(Arrays.asList("pause", "resume", "result 4242"), seen);
    }

    // ---- error paths and branches ----

    @Test
    public void cancelledChannelShowsDialogAgainAndClosingItCancels() {
        // A UnionPay answer without success brings up a fresh type dialog instead of calling back;
        // closing that dialog is what ends the pay with "-1 cancel".
        GameActivity game = loggedIn();
        SERVER.setPayTypes("p.again", "[" + ALI + "," + UNION + "]");
        PayRecorder cb = pay("p.again", "1");
        Dialog types = lastPayDialog();
        tap(types, "unionpay");
        answerUnionPay(game); // the stand-in's default answer: cancel
        Dialog again = lastPayDialog();
        assertTrue(again != types && again.isShowing());
        assertTrue(cb.calls.isEmpty());

        tap(again, "取消");
        assertFalse(again.isShowing());
        assertEquals(Arrays.asList("-1 cancel"), cb.calls);
    }

    @Test
    public void weChatMissingWithOtherTypesShowsDialog() {
        loggedIn();
        SERVER.setPayTypes("p.nowx", "[{\"paytype\":\"weixin\",\"isDefault\":1}," + ALI + "]");
        // With WeChat not installed, the default weixin type cannot be used, so the dialog offers
        // every type and only the charge request is sent, no order.
        shadowOf(SDKWrapper.getInstance().getAct().getPackageManager()).removePackage("com.tencent.mm");
        int requests = SERVER.requests.size();
        PayRecorder cb = pay("p.nowx", "1");
        Dialog types = lastPayDialog();
        assertTrue(types.isShowing());
        assertTrue(texts(types).containsAll(Arrays.asList("weixin", "alibig")));
        assertEquals(requests + 1, SERVER.requests.size()); // the charge only
        assertTrue(cb.calls.isEmpty());
    }

    @Test
    public void weChatChargeDataMissingAKeySendsNothing() {
        loggedIn();
        SERVER.setPayTypes("p.wxkey", "[{\"paytype\":\"weixin\",\"isDefault\":0}]");
        // The server leaves prepayid out of the charge data, so nothing is sent to WeChat and the
        // SDK logs the JSON error instead.
        SERVER.omitChargeDataKey("prepayid");
        assertEquals(null, weChatPay("p.wxkey"));
        assertTrue(logged("WeiXinPay JSON wrong"));
    }

    @Test
    public void consumeDiamondWithoutEnoughGoesToCharge() {
        loggedIn();
        // One diamond is short of the count of 2, so consume falls through to an Alipay charge of
        // the same product.
        SERVER.setDiamonds(SDKWrapper.getInstance().getUid(), 1);
        SERVER.setPayTypes("d.poor", "[" + ALI + "]");
        AlipayApp.setNextResult("success");
        PayRecorder cb = consume("d.poor", "2");
        assertEquals(Arrays.asList("0 success"), cb.calls);
        assertTrue(lastRequest("pay/order").contains("prodId=d.poor"));
    }

    @Test
    public void consumeReplyForAnotherProductFails() {
        loggedIn();
        SERVER.setDiamonds(SDKWrapper.getInstance().getUid(), 5);
        // The consume reply names another product than the one asked for, so the callback gets
        // code 1 with the reply and a dialog is shown.
        SERVER.setConsumeProdId("d.other");
        PayRecorder cb = consume("d.mine", "1");
        assertTrue(cb.calls.get(0).startsWith("1 {"));
        assertTrue(cb.calls.get(0).contains("d.other"));
        assertTrue(lastPayDialog().isShowing());
    }

    @Test
    public void offlinePayAndConsumeCallBackAtOnce() {
        GameActivity game = loggedIn();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, pay and consume each call back -2 at once with a toast, and even
        // after idling no request reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        int requests = SERVER.requests.size();
        PayRecorder cb = new PayRecorder();
        SDKAPI.getIns().pay("p.off", "商品", "1", cb, "");
        assertEquals(Arrays.asList("-2 null"), cb.calls);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        SDKAPI.getIns().consumeDiamond("d.off", "商品", "1", cb, "");
        assertEquals(Arrays.asList("-2 null", "-2 null"), cb.calls);
        assertEquals(2, ShadowToast.shownToastCount());
        GameHost.idle();
        assertEquals(requests, SERVER.requests.size());
    }

    @Test
    public void chargeRefusedShowsServerInfo() {
        loggedIn();
        // A count of 0 is refused by the server; pay does not wait on the callback here, and the
        // loop below waits for the dialog that shows the server's refusal text.
        PayRecorder cb = pay("p.zero", "0", false);
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !payDialogs().isEmpty();
            }
        });
        assertTrue(texts(lastPayDialog()).contains("商品数量错误"));
        assertTrue(cb.calls.isEmpty());
    }

    @Test
    public void switchAccountWithWeixinForcedByServerGoesToOwnScreen() {
        loggedIn();
        // LoginConfig.forceLogin comes from the server; WeiXinPaySDK.switchLogin reads the build's
        // alritra_thirdLogin (empty here), so the switch goes to the SDK's own screens.
        SERVER.setConfig(SDKWrapper.getInstance().getAppId(), true, true, false, "weixin", "");
        // The finally restores a config without forced login so later tests in the same JVM start
        // from the plain setup.
        try {
            WXAPIFactory.SENT.clear();
            GameHost.LoginRecorder login = new GameHost.LoginRecorder();
            SDKAPI.getIns().login(login);
            GameHost.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !WXAPIFactory.SENT.isEmpty();
                }
            });
            // With WeChat forced, login goes straight to a WeChat auth request.
            assertTrue(WXAPIFactory.SENT.get(0) instanceof SendAuth.Req);

            // switchAccount then opens the SDK's bind-mobile screen and sends no second WeChat
            // request.
            SDKAPI.getIns().switchAccount(login);
            GameHost.idle();
            assertTrue(GameHost.nextScreen() instanceof AlriTraBindMobAct);
            assertEquals(1, WXAPIFactory.SENT.size());
        } finally {
            SERVER.setConfig(SDKWrapper.getInstance().getAppId(), true, true, false, "", "");
        }
    }

    // ---- helpers ----

    /** Dialogs shown by the login (its loading dialogs). */
    private int loginDialogs;

    /** Dialogs shown since the login, in order. */
    private List<Dialog> payDialogs() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // ShadowDialog keeps every dialog shown during the test in order; the subList is a view
        // over that list from the first dialog after login.
        return all.subList(loginDialogs, all.size());
    }

    private Dialog lastPayDialog() {
        List<Dialog> d = payDialogs();
        // Fails the test with an assertion instead of an index error when no dialog was shown.
        assertFalse(d.isEmpty());
        return d.get(d.size() - 1);
    }

    /** Launches the game and logs in as a guest through the pre-login screen. */
    private GameActivity loggedIn() {
        GameActivity game = GameHost.launch();
        final GameHost.LoginRecorder login = new GameHost.LoginRecorder();
        SDKAPI.getIns().login(login);
        // The first screen after SDKAPI.login is the pre-login activity; clicking login_btn_0
        // completes the login whose callback the loop waits for.
        Activity pre = GameHost.nextScreen();
        GameHost.click(pre, "login_btn_0");
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !login.calls.isEmpty();
            }
        });
        assertTrue(login.calls.get(0).startsWith("0 "));
        assertNotNull(SDKWrapper.getInstance().getUid());
        GameHost.later(); // past the bus window of the login's events
        // Taken after later() so any dialog the login shows up to that point counts as a login
        // dialog.
        loginDialogs = ShadowDialog.getShownDialogs().size();
        return game;
    }

    private PayRecorder pay(String prodId, String count) {
        return pay(prodId, count, true);
    }

    /** SDKAPI.pay; with wait, runs until the callback or a dialog shows. */
    private PayRecorder pay(String prodId, String count, boolean wait) {
        final PayRecorder cb = new PayRecorder();
        SDKAPI.getIns().pay(prodId, "商品", count, cb, "extra");
        if (wait) {
            waitFor(cb);
        }
        return cb;
    }

    private PayRecorder consume(String prodId, String count) {
        PayRecorder cb = new PayRecorder();
        SDKAPI.getIns().consumeDiamond(prodId, "商品", count, cb, "extra");
        waitFor(cb);
        return cb;
    }

    /** Runs until cb was called or a dialog shows. */
    private void waitFor(final PayRecorder cb) {
        // Done once the callback has fired or the newest pay dialog is showing; assertTrue fails
        // the test if GameHost.waitFor returns false.
        assertTrue(GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Dialog> d = payDialogs();
                return !cb.calls.isEmpty() || (!d.isEmpty() && d.get(d.size() - 1).isShowing());
            }
        }));
    }

    /** Runs the UnionPay stand-in screen that GameActivity started and hands its answer back. */
    private static void answerUnionPay(GameActivity game) {
        final ShadowActivity shadow = shadowOf(game);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started-for-result entry off the shadow's queue, so entries
        // ahead of the UnionPay one are dropped.
        assertTrue(GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadow.getNextStartedActivityForResult();
                return started[0] != null && started[0].intent.getComponent().getClassName()
                        .equals(UnionPayActivity.class.getName());
            }
        }));
        Intent intent = started[0].intent;
        // Builds and runs UnionPayActivity with the same intent, then delivers its result code and
        // intent back to the game as the returning activity would.
        Activity app = Robolectric.buildActivity(UnionPayActivity.class, intent).setup().get();
        shadow.receiveResult(intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        GameHost.idle();
    }

    /** SDKAPI.pay of a WeChat-only product; the request handed to WeChat, or null once the order came back without one. */
    private BaseReq weChatPay(String prodId) {
        WXAPIFactory.SENT.clear();
        final int requests = SERVER.requests.size();
        PayRecorder cb = pay(prodId, "1", false);
        // Ends once WeChat got a request or the SDK logged its charge-data error.
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !WXAPIFactory.SENT.isEmpty() || logged("WeiXinPay JSON wrong");
            }
        });
        // More than one new request means both the charge and the order went out.
        assertTrue(SERVER.requests.size() > requests + 1); // charge and order
        assertTrue(cb.calls.isEmpty());
        return WXAPIFactory.SENT.isEmpty() ? null : WXAPIFactory.SENT.get(0);
    }

    private static String lastRequest(String path) {
        String found = null;
        synchronized (SERVER.requests) {
            for (String r : SERVER.requests) {
                // Keeps the last match, so with several orders the newest one is returned; the
                // list's lock is held while iterating.
                if (r.startsWith("/open/v4/" + path + "?")) {
                    found = r;
                }
            }
        }
        assertNotNull(found);
        return found;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log items without a message are skipped.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the dialog's button that shows text. */
    private static void tap(Dialog dialog, String text) {
        // Clicks the first button whose text matches exactly, then idles so the work posted by the
        // click runs before the test goes on.
        for (Button b : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(text)) {
                b.performClick();
                GameHost.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(dialog));
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        for (String t : GameHost.visibleTexts(dialog.getWindow().getDecorView())) {
            // Keeps only what follows the first ": " of each entry, so the result can be compared
            // with the plain texts.
            out.add(t.substring(t.indexOf(": ") + 2));
        }
        return out;
    }

    /**
     * Pre-order walk: a matching parent comes before its matching children.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Keeps each pay, exit or extend callback as "code msg". */
    private static class PayRecorder implements SDKCallBack.Pay {
        /**
         * Entries are code and message joined by a space, so a null message is kept as "null",
         * e.g. "-2 null".
         */
        final List<String> calls = new ArrayList<>();

        public void callback(int code, String msg) {
            calls.add(code + " " + msg);
        }

        /**
         * Both adapters write into the same calls list, so exit and extension results read like
         * pay results.
         */
        SDKCallBack.Exit asExit() {
            return new SDKCallBack.Exit() {
                public void callback(int code, String msg) {
                    PayRecorder.this.callback(code, msg);
                }
            };
        }

        SDKCallBack.Extend asExtend() {
            return new SDKCallBack.Extend() {
                public void callback(int code, String msg) {
                    PayRecorder.this.callback(code, msg);
                }
            };
        }
    }
}
