// Stand-in for the Cocos2d-x script bridge: the game's script engine; each script is logged and kept in order.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static int evalString(String script) {
        // This stub only logs and keeps the script and always returns 1, whereas Cocos2d-x runs it
        // in its JavaScript engine.
        Log.d("Cocos2dxJavascriptJavaBridge", script);
        synchronized (scripts) {
            scripts.add(script);
        }
        return 1;
    }

    // 取出已执行的脚本（按顺序）并清空
    public static List<String> takeScripts() {
        synchronized (scripts) {
            List<String> taken = new ArrayList<>(scripts);
            scripts.clear();
            return taken;
        }
    }
}
