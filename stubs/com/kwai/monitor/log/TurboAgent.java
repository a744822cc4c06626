// Stand-in for the Kwai Turbo SDK's event reporter: records the name of each event it gets, in order.
package com.kwai.monitor.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {
    private static final List<String> events = new ArrayList<>();
    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        record("init");
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onPageResume() {
        record("onPageResume");
    }

    public static void onPagePause() {
        record("onPagePause");
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * Events stay in this process, whereas the real SDK sends them to Kwai's servers.
     */
    private static void record(String event) {
        if (config != null && config.enableDebug) Log.d("TurboAgent", config.appId + "/" + config.appName + " " + event);
        synchronized (events) {
            events.add(event);
        }
    }
}
