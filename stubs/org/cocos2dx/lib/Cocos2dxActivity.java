// Stand-in for the Cocos2d-x engine's activity: shows the game view and runs GL-thread work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    // 没有独立的GL线程，脚本在UI线程执行
    public void runOnGLThread(Runnable runnable) {
        // The real Cocos2d-x activity queues this on its GL view's thread.
        runOnUiThread(runnable);
    }
}
