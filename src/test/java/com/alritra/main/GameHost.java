package com.alritra.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

import io.realm.Realm;
import sdkserver.SDKServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: the server stand-in on the port of ty_server_url, a
 * launched GameActivity, the SDK screens it opens, and waits for the SDK's main-looper and io work.
 */
public final class GameHost {
    public static final SDKServer SERVER = startServer();
    /** Raised by each launch, so that the bus's time only moves forward from test to test. */
    private static long epoch = 0;
    private static ActivityController<GameActivity> controller;

    static {
        // EventBus throttles each event name for 500 ms of the computation scheduler's time; here
        // that time follows Robolectric's clock, so tests advance it instead of waiting.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            public Scheduler call(final Scheduler real) {
                return new Scheduler() {
                    public Worker createWorker() {
                        return real.createWorker();
                    }

                    public long now() {
                        return epoch * 100000000L + SystemClock.uptimeMillis();
                    }
                };
            }
        });
    }

    private GameHost() {
    }

    private static SDKServer startServer() {
        SDKServer server = new SDKServer(18765);
        server.start();
        return server;
    }

    /** Launches GameActivity (SDK init through FrameworkHelper) on an empty account store. */
    public static GameActivity launch() {
        epoch++;
        Realm.clearAll();
        Cocos2dxLuaJavaBridge.CALLS.clear();
        SDKWrapper.getInstance().clearLoginInfo();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The controller of the last launched GameActivity, for lifecycle steps. */
    public static ActivityController<GameActivity> controller() {
        return controller;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Moves the clock past the bus's 500 ms window, running what falls due on the main looper. */
    public static void later() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until cond holds, letting the io threads work; at most 5 s. */
    public static boolean waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (cond.call()) {
                    return true;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /** Waits for the next started activity and returns its intent, or null. */
    public static Intent nextStarted() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Creates the SDK screen that the next started intent names. */
    @SuppressWarnings("unchecked")
    public static Activity nextScreen() {
        Intent intent = nextStarted();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity act = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return act;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static View view(Activity act, String idName) {
        return act.findViewById(act.getResources().getIdentifier(idName, "id", act.getPackageName()));
    }

    /** Clicks a view found by its resource name, as a user would, and runs what it posts. */
    public static void click(Activity act, String idName) {
        idle();
        view(act, idName).performClick();
        idle();
    }

    /** The visible texts of a view tree, as "idName: text". */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "?";
            out.add(name + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** A login listener that keeps each callback as "code msg". */
    public static class LoginRecorder implements SDKCallBack.Login {
        public final List<String> calls = new ArrayList<>();

        public void callback(int code, String msg) {
            calls.add(code + " " + msg);
        }
    }
}
