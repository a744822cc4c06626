/*
 * Holds one lazily created instance that records the context and GL view it is handed. Every
 * lifecycle relay returns at once, so the order in which they are called has no effect.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Lifecycle relay from AppActivity to the SDKs plugged into the game. No such SDK is plugged in
 * (the ad SDK is started by AppActivity itself), so the relays have nothing to call.
 */
public class SDKWrapper {
    private static SDKWrapper mInstance;
    private Context mainActive;
    private GLSurfaceView glSurfaceView;

    public static SDKWrapper getInstance() {
        // Created on the first call; later calls get the same instance.
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public void init(Context context) {
        this.mainActive = context;
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        this.glSurfaceView = view;
        // This replaces the context stored by init, so whichever of the two runs last wins.
        this.mainActive = context;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Results and intents passed here are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
