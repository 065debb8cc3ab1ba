/*
 * Robolectric tests that drive GameActivity and FrameworkHelper the way the game and the system
 * do, then read what reached the game from Cocos2dxLuaJavaBridge.CALLS through game(). Camera,
 * gallery and crop answers are played by helpers. They take the next started intent, check its
 * action, write a PNG where the activity expects one, and deliver the result through the
 * activity's shadow. The Gallery provider serves the picked file's path. Bus events are caught by
 * listen(), and the @After method unsubscribes every subscription. Delays are checked by stepping
 * the main looper by exact milliseconds.
 */
package com.alritra.main;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.alritra.framework.util.SystemInfo;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GameActivity jobs, driven as the game and the system drive them; results read from the bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityJobsTest {
    /**
     * The content Uri the Gallery provider answers once registered under the authority
     * test.gallery.
     */
    private static final String GALLERY = "content://test.gallery/images/7";
    private final List<Subscription> subscriptions = new ArrayList<>();

    @After
    public void unsubscribe() {
        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }
    }

    @Test
    public void changeViewModeRotatesAndTellsTheGame() {
        GameActivity act = GameHost.launch();
        ActivityController<GameActivity> ctl = GameHost.controller();

        // Mode 1 requests portrait; after the rotation the game hears onChangeViewMode only once
        // 100 ms have passed: nothing at 99 ms, "0" at 100.
        act.changeViewMode(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        rotate(ctl, Configuration.ORIENTATION_PORTRAIT);
        ShadowLooper.idleMainLooper(99, TimeUnit.MILLISECONDS);
        assertEquals(0, Cocos2dxLuaJavaBridge.CALLS.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("0", game("onChangeViewMode"));

        // Mode 2 requests landscape and reports "1"; assertSame shows the same activity instance
        // handled the configuration change.
        act.changeViewMode(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        rotate(ctl, Configuration.ORIENTATION_LANDSCAPE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("1", game("onChangeViewMode"));
        assertSame(act, ctl.get());
    }

    @Test
    public void openCameraSavesThumbnailAndTellsTheGame() throws Exception {
        GameActivity act = GameHost.launch();
        // The camera intent must resolve for openCamera to start it.
        resolves(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        File dir = new File(Environment.getExternalStorageDirectory(), "shots");

        FrameworkHelper.openCamera(dir.getPath());
        GameHost.idle();
        Intent camera = next(act, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera answers with a bitmap in the "data" extra; 100 ms later the game gets JSON
        // with success true and a PNG saved in the given directory under an IMG_ name with 8 and 6
        // digit groups.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        JSONObject r = new JSONObject(game("finishOpenCamera"));
        assertTrue(r.getBoolean("success"));
        File saved = new File(r.getString("path"));
        assertEquals(dir, saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        assertPng(saved);
    }

    @Test
    public void pickAndResavePhotoSavesTheCropAndTellsTheGame() throws Exception {
        GameActivity act = GameHost.launch();
        resolves(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        File dir = new File(Environment.getExternalStorageDirectory(), "resaved");

        // Pick, then crop; the crop answers with an empty but non-null Intent, unlike
        // defineHeadCropWithoutDataToasts.
        act.pickAndResavePhoto(dir.getPath());
        File picked = pickFromGallery(act);
        cropAs(act, picked, new Intent());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        JSONObject r = new JSONObject(game("finishPickResave"));
        assertTrue(r.getBoolean("success"));
        File saved = new File(r.getString("path"));
        assertEquals(dir, saved.getParentFile());
        assertPng(saved);
    }

    @Test
    public void userDefineHeadHandsTheCroppedFileToTheGame() throws Exception {
        GameActivity act = GameHost.launch();

        act.userDefineHead();
        File picked = pickFromGallery(act);
        File cropped = cropAs(act, picked, new Intent());
        GameHost.idle();

        // The game receives the crop's EXTRA_OUTPUT path, not the picked file.
        assertEquals(cropped.getPath(), game("onDefineHead"));
    }

    @Test
    public void postLifePicHandsThePickedPathToTheGame() throws Exception {
        GameActivity act = GameHost.launch();

        // No crop step follows the pick here; the game gets the gallery row's DATA path.
        act.postLifePic();
        File picked = pickFromGallery(act);
        GameHost.idle();

        assertEquals(picked.getPath(), game("onPostLifePic"));
    }

    @Test
    public void pushMessageIsDeliveredOnRestartAndReachesTheGame() throws Exception {
        GameActivity act = GameHost.launch();
        ActivityController<GameActivity> ctl = GameHost.controller();

        // The push arrives as a new intent while stopped; its extras are already on getIntent()
        // before the restart.
        ctl.pause().stop();
        ctl.newIntent(push("活动开始了"));
        assertEquals("p-1", act.getIntent().getStringExtra("typushid"));
        ctl.restart().resume();

        // The push extras land in SystemInfo by the time of resume, and the game's notification
        // call follows 2000 ms later: none at 1999 ms, JSON at 2000.
        SystemInfo info = SystemInfo.getInstance();
        assertEquals("TYPUSH", info.schemeFrom);
        assertEquals("{\"gift\":1}", info.schemeParams);
        assertEquals("p-1", info.schemeID);
        assertEquals("活动开始了", info.schemeContent);
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertNull(game("handleRemoteNotification"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        JSONObject n = new JSONObject(game("handleRemoteNotification"));
        assertEquals("活动开始了", n.getString("msg"));
        assertEquals("p-1", n.getString("key"));
        assertEquals("{\"gift\":1}", n.getString("payload"));
        assertEquals(1, n.getInt("state"));
    }

    @Test
    public void firstBackPressGoesToTheGameAndTheActivityStays() {
        GameActivity act = GameHost.launch();

        // The first BACK press as it reaches the activity's key callback.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        GameHost.idle();

        // The first BACK is consumed: the GL view gets focus, the game gets key code "4", and the
        // activity does not finish.
        assertTrue(act.getGLSurfaceView().isFocused());
        assertEquals("4", game("onKeyDown"));
        assertFalse(act.isFinishing());
    }

    @Test
    public void otherActivityResultReachesTheSdk() {
        GameActivity act = GameHost.launch();
        // A request code the activity does not handle itself is forwarded on the bus with the same
        // Intent instance.
        List<GameEventData.ActivityResult> got = listen("ACTIVITY_RESULT");
        Intent other = new Intent("other.app.ACTION");
        Intent answer = new Intent().putExtra("pay_result", "success");

        act.startActivityForResult(other, 4242);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, answer);

        assertEquals(1, got.size());
        assertEquals(4242, got.get(0).requestCode);
        assertEquals(Activity.RESULT_OK, got.get(0).resultCode);
        assertSame(answer, got.get(0).data);
    }

    @Test
    public void resumeHoldsLockAndReceiverPauseReleasesThem() {
        GameActivity act = GameHost.launch();
        ActivityController<GameActivity> ctl = GameHost.controller();
        // Subscribed after launch, so the counts start at zero; each pause releases the wake lock
        // and unregisters the battery receiver, and each resume takes and registers them again,
        // once each.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        List<Object> paused = listen("ACTIVITY_PAUSE");
        List<Object> resumed = listen("ACTIVITY_RESUME");
        assertTrue(lock.isHeld());
        assertEquals(1, batteryReceivers());

        ctl.pause();
        assertFalse(lock.isHeld());
        assertEquals(0, batteryReceivers());
        assertEquals(1, paused.size());

        ctl.resume();
        ctl.pause();
        ctl.resume();
        assertTrue(lock.isHeld());
        assertEquals(1, batteryReceivers());
        assertEquals(2, resumed.size());
        assertEquals(2, paused.size());
    }

    // Error paths and branches

    @Test
    public void viewModeAlreadyInChangesNothing() {
        GameActivity act = GameHost.launch();
        // Mode 0 on launch changes no orientation and brings no callback even after 200 ms.
        int before = act.getRequestedOrientation();

        act.changeViewMode(0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(before, act.getRequestedOrientation());
        assertNull(game("onChangeViewMode"));
    }

    @Test
    public void cameraCancelTellsTheGameFalse() throws Exception {
        GameActivity act = GameHost.launch();
        resolves(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        File dir = new File(Environment.getExternalStorageDirectory(), "shots");

        FrameworkHelper.openCamera(dir.getPath());
        GameHost.idle();
        // A cancelled camera still reports to the game, with success false and the requested
        // directory as path.
        shadowOf(act).receiveResult(next(act, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        assertNull(game("finishOpenCamera")); // told on the GL thread, not in onActivityResult
        GameHost.idle();

        JSONObject r = new JSONObject(game("finishOpenCamera"));
        assertFalse(r.getBoolean("success"));
        assertEquals(dir.getPath(), r.getString("path"));
    }

    @Test
    public void postLifePicWithoutAMediaRowReportsNothing() throws Exception {
        GameActivity act = GameHost.launch();

        act.postLifePic();
        // With a null path the provider answers an empty cursor, so nothing is reported to the
        // game.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        Gallery.path = null;
        shadowOf(act).receiveResult(next(act, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
                new Intent().setData(Uri.parse(GALLERY)));
        GameHost.idle();

        assertNull(game("onPostLifePic"));
    }

    @Test
    public void lateSubscriberGetsEveryEarlierActivityCreate() {
        GameActivity first = GameHost.launch();
        GameActivity second = GameHost.launch();
        final List<Object> got = new ArrayList<>();
        // Subscribed after both launches, yet both activities arrive once the looper runs, so
        // ACTIVITY_CREATE hands late subscribers earlier events.
        subscriptions.add(EventBus.subscribe(EventConsts.ACTIVITY_CREATE, new EventHandler<Object>() {
            public void call(Object created) {
                got.add(created);
            }
        }));
        GameHost.idle();

        assertTrue(got.contains(first));
        assertTrue(got.contains(second));
    }

    @Test
    public void defineHeadCropWithoutDataToasts() throws Exception {
        GameActivity act = GameHost.launch();

        act.userDefineHead();
        // A crop answered with null data brings a toast and no onDefineHead call.
        cropAs(act, pickFromGallery(act), null);
        GameHost.idle();

        assertEquals("自定义头像操作已取消，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(game("onDefineHead"));
    }

    @Test
    public void pushWithoutTextIsIgnored() {
        GameActivity act = GameHost.launch();
        ActivityController<GameActivity> ctl = GameHost.controller();
        // Cleared first so the null after the run shows the whitespace-only push left SystemInfo
        // untouched.
        SystemInfo.getInstance().schemeFrom = null;

        ctl.pause().stop();
        ctl.newIntent(push(" "));
        ctl.restart().resume();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        assertNull(SystemInfo.getInstance().schemeFrom);
        assertNull(game("handleRemoteNotification"));
    }

    @Test
    public void cancelledOtherResultIsNotForwarded() {
        GameActivity act = GameHost.launch();
        List<Object> got = listen("ACTIVITY_RESULT");

        // A cancelled result from another app is not put on the bus.
        act.startActivityForResult(new Intent("other.app.ACTION"), 4242);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertTrue(got.isEmpty());
    }

    // Helpers

    /** The value of the game's last bridge call of that name, or null. */
    private static String game(String function) {
        // The last call with that name wins; null when the game was never called with it; the
        // list's lock is held while scanning.
        String value = null;
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            for (String[] call : Cocos2dxLuaJavaBridge.CALLS) {
                if (call[0].equals(function)) {
                    value = call[1];
                }
            }
        }
        return value;
    }


    /** The system's configuration change to the requested orientation. */
    private static void rotate(ActivityController<GameActivity> ctl, int orientation) {
        // Copies the current configuration and changes only the orientation, as the system would
        // after the requested rotation.
        Configuration config = new Configuration(ctl.get().getResources().getConfiguration());
        config.orientation = orientation;
        ctl.configurationChange(config);
    }

    /** Lets an app answer the intent, so resolveActivity finds it. */
    private static void resolves(Intent intent) {
        // Registers an answering activity for the intent, so the package manager resolves it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static Intent next(Activity act, String action) {
        // Takes the next started activity off the shadow's queue and checks its action.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Plays the gallery: a picture on storage, served at a content Uri with its DATA path. */
    private static File pickFromGallery(Activity act) throws Exception {
        Intent pick = next(act, Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", pick.getType());
        // The picture is written first, and Gallery.path is set before the provider is registered,
        // so the query behind GALLERY returns that path.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        write(picked);
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(GALLERY)));
        return picked;
    }

    /** Plays the crop app: writes the crop to EXTRA_OUTPUT and answers RESULT_OK with data. */
    private static File cropAs(Activity act, File picked, Intent data) throws Exception {
        // The crop intent must name the picked file as a file Uri; the crop output is written to
        // the EXTRA_OUTPUT path before the activity receives the answer.
        Intent crop = next(act, "com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(picked), crop.getData());
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(out);
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, data);
        return out;
    }

    private static Bitmap picture() {
        // A small 16 by 16 bitmap filled with one opaque colour, enough for a valid image.
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        return bmp;
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect here.
        picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void assertPng(File file) throws Exception {
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(file);
        assertEquals(4, in.read(head));
        in.close();
        // ISO-8859-1 maps each byte to the char of the same value, so the first four bytes compare
        // against the start of the PNG signature.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    /** Records what the SDK's bus carries under that name, until the test ends. */
    private <T> List<T> listen(String event) {
        // The error handler rethrows, so an error on the bus fails the test instead of passing
        // silently.
        final List<T> got = new ArrayList<>();
        subscriptions.add(EventBus.subscribe(event, new EventHandler<T>() {
            public void call(T t) {
                got.add(t);
            }
        }, new EventHandler<Throwable>() {
            public void call(Throwable t) {
                throw new RuntimeException(t);
            }
        }));
        return got;
    }

    private static int batteryReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Compared by identity with SystemInfo's receiver, so only its registrations are
            // counted.
            if (w.broadcastReceiver == SystemInfo.getInstance().batteryActionReceiver) {
                n++;
            }
        }
        return n;
    }

    private static Intent push(String alert) {
        // Extras as a push delivers them; state is an int, and the game receives it back as 1.
        return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("alert", alert).putExtra("payload", "{\"gift\":1}")
                .putExtra("typushid", "p-1").putExtra("state", 1);
    }

    /** The gallery app's provider: one row with the picked file's MediaStore DATA path (none when null). */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; set before setupContentProvider
         * and left null for the no-row case.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column, whatever the projection or selection asked for; no row when path is
            // null.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (path != null) {
                c.addRow(new Object[] {path});
            }
            return c;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
