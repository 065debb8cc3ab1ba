/*
 * Hosts the Cocos2d-x game and passes each activity lifecycle step on to SDKAPI, with Umeng
 * analytics and FrameworkHelper told of pause and resume. The screen lock and the battery receiver
 * are held only between onResume and onPause. Game calls start orientation changes, gallery picks,
 * square crops and camera shots. The results come back through onActivityResult and are reported
 * to FrameworkHelper on the GL thread, most of them after a 100 ms delay. Push messages are stored
 * in SystemInfo at once and handed to the game 2 s later.
 */
package com.alritra.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.alritra.framework.util.AndroidFileOperation;
import com.alritra.framework.util.BufDir;
import com.alritra.framework.util.PicUriUtil;
import com.alritra.framework.util.ScreenLock;
import com.alritra.framework.util.SystemInfo;
import com.alritra.framework.util.Validator;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.libs.game.SNS.SNSWrapper;
import com.alritra.libs.game.tools.AlritraToast;
import com.alritra.libs.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Becomes the push observer only once AlriTra.setPushObserver(this) runs in onRestart; messages
 * then arrive in onReceivePushMsg.
 */
public class GameActivity extends Cocos2dxActivity implements TYPushManager.TYPushObserver{
    public static String TAG = GameActivity.class.getSimpleName();
    public Handler mHandler;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FrameworkHelper is set up before anything else here uses the activity; the ScreenLock
        // built next is acquired in onResume and released in onPause.
        FrameworkHelper.init(this); //游戏SDKFramework
        screenLock = new ScreenLock(this);
        Log.d(TAG, "onCreate clientId:"+SystemInfo.getInstance().clientId);
        SystemInfo.getInstance().gatherInfo();
        Log.isLog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent rather than
        // the one that first launched the activity, and the SDK then gets the same intent.
        this.setIntent(intent);
        SDKAPI.getIns().onNewIntent(intent);
    }

    /**
     * Set by every changeViewMode call and cleared on the GL thread in onFinishViewChanged; the
     * game is told of the new mode only while it is set, so orientation changes the game did not
     * ask for are not reported back.
     */
    boolean mGameChangeViewModeFlag = false;
    /**
     * Starts true, so the activity is taken to begin in landscape; viewModeID is kept in step with
     * it (0 landscape, 1 portrait).
     */
    private boolean mIsLand = true; //current view mode
    private int viewModeID = 0;
    ViewFlipper mMainFlipper;

    /**
     * modeId 2 toggles the orientation, 0 asks for landscape and 1 for portrait; 0 or 1 that
     * already matches changes nothing. Example: in landscape, modeId 2 requests portrait, sets
     * mIsLand false and viewModeID 1; a second call with 2 goes back to landscape and 0.
     */
    public void changeViewMode(int modeId) {
    	mGameChangeViewModeFlag = true;
    	if (modeId == 2) {
            if (!mIsLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand = true;
                setViewModeID(0);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIsLand = false;
                setViewModeID(1);
            }
        } else {
            if (modeId == 0 && !mIsLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand = true;
                setViewModeID(0);
            }
            if (modeId == 1 && mIsLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIsLand = false;
                setViewModeID(1);
            }
        }
    }

    @Override
    public void onStart() { //activity声明周期回调 onStart
        super.onStart();
        SDKAPI.getIns().onActivityStart(this);
    }

    @Override
    public void onStop() { //activity生命周期回调 onStop
        super.onStop();
        SDKAPI.getIns().onActivityStop(this);
    }

    @Override
    protected void onPause() { //activity生命周期回调 onPause
        Log.i(TAG, ">>onPause");
        super.onPause();
        MobclickAgent.onPause(this);
        // The lock and the battery receiver are undone here and redone in onResume, so both are
        // held only while the activity is in the foreground.
        screenLock.releaseLock();
        // The flag stops unregisterReceiver from running for a receiver that is not registered,
        // which Android rejects with an exception; any exception is only printed so the rest of
        // the pause still runs.
        if (bBatteryRecieverRegisted) {
            try {
                this.unregisterReceiver(SystemInfo.getInstance().batteryActionReceiver);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            bBatteryRecieverRegisted = false;
        }
        bPause = true;
        Log.d(TAG, "onPause clientId:"+SystemInfo.getInstance().clientId);
        SDKAPI.getIns().onActivityPause(this);
        FrameworkHelper.setIsForeGround(false);
    }

    @Override
    protected void onResume() { //activity生命周期回调onResume
        super.onResume();
        Log.i(TAG, ">>>onResume");
        MobclickAgent.onResume(this);
        screenLock.acquireLock();
        // Registered again on every resume for the sticky ACTION_BATTERY_CHANGED broadcast; the
        // flag set next is what lets onPause undo it.
        registerReceiver(SystemInfo.getInstance().batteryActionReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        bBatteryRecieverRegisted = true;
        bPause = false;
        Log.d(TAG, "onResume clientId:"+SystemInfo.getInstance().clientId);
        SDKAPI.getIns().onActivityResume(this);
        FrameworkHelper.setIsForeGround(true);
    }

    @Override
    public void onDestroy() { //activity生命周期回调 onDestroy
        Log.i(TAG, ">>onDestroy");
        // The SDK hears of the destroy before the engine's own teardown in super.onDestroy runs.
        SDKAPI.getIns().onActivityDestroy(this);
        super.onDestroy();
    }

    /**
     * Directory given to openCamera; the camera result is saved into it by resaveBitmap, and it is
     * also passed back to the game when the capture fails.
     */
    private String mImageFilePath = null;
    /**
     * A random name chosen once per activity instance; getTempUri and the API 23+ crop branch both
     * append it to the same buffer directory, so they must keep building the path the same way.
     */
    private String mCropPicPath = UUID.randomUUID().toString()+".jpg";
    /**
     * These codes and OPEN_CAMERA_CODE must differ from each other and from the SDK's codes, since
     * any other successful result is forwarded to SDKAPI.
     */
    private static final int IMAGE_REQUEST_CODE = 10010;
    private static final int CUTIMAGE_REQUEST_CODE = 10011;
    private static final int USER_POST_LIFE_PIC = 10012;
    
    /**
     * FrameworkHelper callbacks are queued onto the engine's GL thread instead of running on the
     * UI thread that delivers activity results.
     */
    private void finishPickSaveInternal(final boolean success, final String savepath) {
    	runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
                FrameworkHelper.finishPickResave(success, savepath);
    		}
    	});
    }
    
    private void finishPickSave(final boolean success, final String savepath) {
    	// new Handler() binds to the looper of the calling thread, here the UI thread of
    	// onActivityResult, and the callback is posted 100 ms later before it hops to the GL
    	// thread.
    	Handler h = new Handler();
    	h.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			finishPickSaveInternal(success, savepath);
    		}
    	}, 100);
    }

    private void finishOpenCameraInternal(final boolean success, final String savepath) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                FrameworkHelper.finishOpenCamera(success, savepath);
            }
        });
    }

    private void finishOpenCamera(final boolean success, final String savepath) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishOpenCameraInternal(success, savepath);
            }
        }, 100);
    }

    /**
     * Gives a file URI of the form <buffer dir>/<random>.jpg, where the crop app writes its output
     * on API 23 and above.
     */
    private Uri getTempUri() {
        String bufDirPath = BufDir.GetBufDir(SystemInfo.getInstance().product);
        bufDirPath += File.separator + mCropPicPath;
        return Uri.fromFile(new File(bufDirPath));
    }

    /**
     * Chooses what a crop result is for: 0 sets the custom head, 1 resaves the image into
     * mPickSavePath. The last picker call decides it.
     */
    final private int PICK_PURPOSE_HEADDEFINE = 0;
    final private int PICK_PURPOSE_RESAVE = 1;
    private int mPickImagePurpos;
    private String mPickSavePath = null;
    boolean bPause = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are handled whatever the result code; the other local codes need
        // RESULT_OK, and a cancelled pick or crop falls through to the last branch, which drops
        // any result that is not OK.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult requestCode = "+requestCode);
        if(requestCode == OPEN_CAMERA_CODE){
            if (resultCode != Activity.RESULT_OK) {
                // Failure is reported straight away on the GL thread, while the success path
                // first waits 100 ms.
                finishOpenCameraInternal(false, mImageFilePath);
            } else {
                // No EXTRA_OUTPUT is set on the capture intent, so the image comes back as a
                // bitmap under the "data" extra.
                Bundle extra = data.getExtras();
                Bitmap bmp = (Bitmap)extra.get("data");
                String fp = resaveBitmap(mImageFilePath, bmp);
                // resaveBitmap returns "" on failure, so a non-empty path is the success flag
                // passed back to the game.
                finishOpenCamera(fp.length() > 0, fp);
            }
        }
        else if (requestCode == USER_POST_LIFE_PIC && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                // The DATA column holds a file-system path; the post uses that path, not the
                // content URI.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Reads the file path from the first row of the MediaStore DATA column; without a
                // row nothing is posted.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imagePath = cursor.getString(columnIndex);
                    SNSWrapper.getInstance().userPostLifePic(imagePath);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // request code = 10010 用户选择头像
        else if(requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
        	Uri uri = data.getData();
        	// From API 19 the picker may return a document URI, so PicUriUtil turns it into a
        	// path, which is then checked on disk and wrapped as a file URI before cropping.
        	if (Build.VERSION.SDK_INT >= 19) {
                String strZoomPath = PicUriUtil.getPath(this, uri);
                Log.d(TAG, "In Android 4.4, photo(upload) real path is " + strZoomPath);
                File optionFile = new File(strZoomPath);
                // When the resolved file is missing, the method returns without cropping and
                // without any callback to the game.
                if (!optionFile.exists()) {
                    Log.e(TAG, "In Android 4.4, photo(upload)'s real path is not right!!!!!");
                    return;
                }
                uri = Uri.fromFile(optionFile);
        	}
            Log.d(TAG, "photo(upload) uri is " + uri.toString());
        	startPhotoZoom(uri);
        	
        } else if(resultCode == Activity.RESULT_OK && requestCode == CUTIMAGE_REQUEST_CODE) {
            if (data != null) {
				//剪切成功
            	if(Build.VERSION.SDK_INT >= 23) {//6.0
            		String bufDirPath = BufDir.GetBufDir(SystemInfo.getInstance().product);
					bufDirPath += File.separator + mCropPicPath;

					File targetFile = new File(bufDirPath);
					// If the crop app wrote no file, nothing happens and the game gets no
					// callback.
					if(targetFile.exists()) {
						// The cropped file serves mPickImagePurpos: the custom head, or a resave
						// into mPickSavePath as below API 23.
						if(mPickImagePurpos == PICK_PURPOSE_HEADDEFINE) {
							SNSWrapper.getInstance().setDefineHeadByFile(bufDirPath);
						} else {
							String fp = resaveBitmap(mPickSavePath, BitmapFactory.decodeFile(bufDirPath));
							finishPickSave(fp.length() > 0, fp);
						}
					}
				} else {
					// Below API 23 the crop uses "return-data", so the 128x128 bitmap arrives in
					// the extras under "data".
					Bundle extras = data.getExtras();
					if(extras != null) {
						//获取到裁剪后的图像数据
						Bitmap photo = extras.getParcelable("data");
						if(photo == null) {
							Log.e(TAG, "获取自定义图片数据有误");
							AlritraToast.Toast(this, "剪切图片有误，请选择大于128X128像素的图片");
						} else {
							if(mPickImagePurpos == PICK_PURPOSE_HEADDEFINE) {
								SNSWrapper.getInstance().setDefineHead(photo);
							} else {
								String fp = resaveBitmap(mPickSavePath, photo);
								finishPickSave(fp.length() > 0, fp);
							}
						}
					}
				}
            } else {
            	// Reached only for a RESULT_OK crop that carries no data intent; a cancelled crop
            	// never gets here.
            	Log.e(TAG, "剪裁图片有误");
                AlritraToast.Toast(this, "自定义头像操作已取消，请重试");
			}
		} else {
            // Only successful results with codes not handled above go to the SDK; a failed one is
            // silently dropped.
            if (resultCode == Activity.RESULT_OK)
			SDKAPI.getIns().onActivityResult(requestCode, resultCode, data);
		}
    }

    private String resaveBitmap(String dir, Bitmap bm) {
        // Saves into dir as IMG_yyyyMMdd_HHmmss.png, so two saves into the same dir within one
        // second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fp = dir + File.separator + "IMG_" + timeStamp +".png";
        //通过AndroidFileOperation新建文件
        AndroidFileOperation fileOperator = AndroidFileOperation.getInstance();
        fileOperator.setContext(this);
        // When AndroidFileOperation cannot create the file, "" is returned and nothing is written.
        boolean ret = fileOperator.createFile(fp);
        if (!ret) {
            return "";
        }
        
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(fp);
            // PNG is lossless, so Android ignores the quality value 90 here.
            bm.compress(Bitmap.CompressFormat.PNG, 90, fo);
            try {
                fo.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any failure while opening or writing clears the path, so callers see "" and report
            // failure; a failed flush is only printed and still counts as success.
            fp = "";
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fp;
    }

    /**
     * Its result is matched first in onActivityResult, before the resultCode check the other codes
     * get.
     */
    private final int OPEN_CAMERA_CODE = 1001;

    void openCamera(String savepath) {
        Log.i(TAG, "open camera in game activity");
        // Saved before the intent starts because onActivityResult gets only the request code and
        // must know where to write the image.
        mImageFilePath = savepath;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The intent is only started if some app can handle it; otherwise the game is told that
        // it failed.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, OPEN_CAMERA_CODE);
        } else {
            finishOpenCameraInternal(false, savepath);
        }
    }
    
    /**
     * Sets the resave purpose and target before launching; the pick then goes through
     * IMAGE_REQUEST_CODE and startPhotoZoom before resaveBitmap writes into savepath.
     */
    public void pickAndResavePhoto(String savepath){
    	mPickImagePurpos = PICK_PURPOSE_RESAVE;
    	mPickSavePath = savepath;
    	Intent intentFromGallery = new Intent();
    	intentFromGallery.setType("image/*"); // 设置文件类型
    	intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        // When no app can handle the intent, nothing starts and the game receives no
        // finishPickResave call.
        if (intentFromGallery.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
        }
    }
    
    /**
     * Uses the same request code as pickAndResavePhoto; only mPickImagePurpos, set here to
     * head-define, tells the two apart when the crop returns.
     */
    public void userDefineHead(){
    	mPickImagePurpos = PICK_PURPOSE_HEADDEFINE;
    	Intent intentFromGallery = new Intent();
    	intentFromGallery.setType("image/*"); // 设置文件类型
    	intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
    	startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
    }
    
    /**
     * This result skips cropping: onActivityResult looks up the file path through MediaStore and
     * posts that file.
     */
    public void postLifePic() {
    	Intent intentFromGallery = new Intent();
    	intentFromGallery.setType("image/*"); // 设置文件类型
    	intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
    	startActivityForResult(intentFromGallery,USER_POST_LIFE_PIC);
    }

    ScreenLock screenLock;
    boolean bBatteryRecieverRegisted = false;

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart....");
        SDKAPI.getIns().onActivityRestart(this);
        // In the shown code the push observer is set only here, so it is in place only after the
        // activity has been stopped and restarted.
        AlriTra.setPushObserver(this);

    }

    /**
     * Asks the system crop action for a 1:1, 128x128 image returned as bitmap data; the result
     * comes back under CUTIMAGE_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
    	Log.d(TAG, "startPhotoZoom: pic uri is " + uri.toString());
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*"); // 设置文件类型
        crop.putExtra("crop", "true");// 设置裁剪
        crop.putExtra("aspectX", 1); // 因为宽高相等 比例为 1：1
        crop.putExtra("aspectY", 1);
        crop.putExtra("outputX", 128); // 输出的裁剪图片大小为 128X128 注意 这里不能太大 太大会造成溢出
        crop.putExtra("outputY", 128);
        crop.putExtra("scale", true); // 去黑边
        crop.putExtra("return-data", true); // 传递格式为 bimap格式 以便于我们直接得到数据
        if(Build.VERSION.SDK_INT >= 23) {
            // On API 23+ the crop is also written to getTempUri(), and onActivityResult reads that
            // file instead of the returned bitmap.
            crop.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        }
        startActivityForResult(crop, CUTIMAGE_REQUEST_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "GameActivity onKeyDown");
        boolean ans = false;
        // Only the first back press (repeat count 0) is given to the GL view, after it takes
        // focus, and is marked as handled; held repeats and other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            getGLSurfaceView().requestFocus();
            this.getGLSurfaceView().onKeyDown(keyCode, event);
            ans = true;
        }else {
            ans = super.onKeyDown(keyCode, event);
        }
        return ans;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged====================");
        // Waits 100 ms after the configuration change before onFinishViewChanged tells the game,
        // giving the new orientation time to take effect.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                onFinishViewChanged();   // delay call
            }
        }, 100);
    }
    
    public void onFinishViewChanged() {
        Log.d(TAG, "onFinishViewChanged====================");
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	// The value is the reverse of viewModeID: landscape sends 1 and portrait sends 0.
            	int viewmode = mIsLand?1:0;
            	if (mGameChangeViewModeFlag)
            		FrameworkHelper.onChangeViewMode(viewmode); // 用于下一次点击切换
            	mGameChangeViewModeFlag = false;
            }
        }); 
    }

    public int getViewModeID() {
        return viewModeID;
    }

    /**
     * Called only from changeViewMode in the shown code, with 0 for landscape and 1 for portrait.
     */
    public void setViewModeID(int viewMode) {
        this.viewModeID = viewMode;
    }

    @Override
    public void onReceivePushMsg(String strMsg,String strKey,String payload,int state){
       // A message failing Validator is dropped; an invalid key or payload is replaced by "" so
       // the strings passed on are not null.
       if(Validator.isValidString(strMsg))
       {
           final String fstrMsg = strMsg;
           final String fstrKey = Validator.isValidString(strKey)?strKey:"";
           final String fPayLoad = Validator.isValidString(payload)?payload:"";

           final int fState = state;
           // The scheme fields are filled in at once, so SystemInfo holds the push before the game
           // is notified.
           SystemInfo.getInstance().schemeFrom = "TYPUSH";
           SystemInfo.getInstance().schemeParams = fPayLoad;
           SystemInfo.getInstance().schemeID = fstrKey;
           SystemInfo.getInstance().schemeContent = fstrMsg;
           Log.d(TAG, "pushMsgID:"+fstrKey + " pushMsgContent:"+fstrMsg+ " pushMsgPlayLoad:"+fPayLoad);
           // The Handler needs a looper on the thread that delivers the push; 2000 ms later the
           // message goes to FrameworkHelper on the GL thread.
           Handler h = new Handler();
           h.postDelayed(new Runnable() {
               @Override
               public void run() {
                   GameActivity.this.runOnGLThread(new Runnable() {
                       @Override
                       public void run() {
                           FrameworkHelper.handleRemoteNotification(fstrMsg, fstrKey, fPayLoad, fState);
                       }
                   });
               }
           }, 2000);


       }
    }
}
