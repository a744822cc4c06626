// Stand-in for the ad report SDK: records the lifecycle events it is told about, in order.
package com.report.mladsdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MLAdReportSDK {
    private static final MLAdReportSDK instance = new MLAdReportSDK();
    private final List<String> events = new ArrayList<>();

    public static MLAdReportSDK getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        record("init");
    }

    public void onResume() {
        record("onResume");
    }

    public void onPause() {
        record("onPause");
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        Log.d("MLAdReportSDK", event);
        events.add(event);
    }
}
