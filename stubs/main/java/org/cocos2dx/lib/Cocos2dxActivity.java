// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the game host activity).
// No GL: the "GL thread" is the main Looper, so runs stay deterministic under Robolectric.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private Handler mGLHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
        mGLHandler = new Handler(Looper.getMainLooper());
    }

    /** Queues r for the game's thread (here: posted to the main Looper). */
    public void runOnGLThread(Runnable r) {
        if (mGLHandler == null) {
            mGLHandler = new Handler(Looper.getMainLooper());
        }
        mGLHandler.post(r);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
