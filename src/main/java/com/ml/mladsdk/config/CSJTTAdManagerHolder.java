/*
 * Caches one initialised TTAdManager per app id in a static map, so TTAdSdk.init runs once for
 * each id.
 */
package com.ml.mladsdk.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 穿山甲 SDK: one TTAdManager per app id, initialised on first use.
 */
public class CSJTTAdManagerHolder {
    private static final Map<String, TTAdManager> managers = new HashMap<>();

    /**
     * synchronized so that two threads asking for the same new id cannot both call init and store
     * different managers.
     */
    public static synchronized TTAdManager getInstance(Context context, String appId) {
        TTAdManager manager = managers.get(appId);
        if (manager == null) {
            manager = TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
            managers.put(appId, manager);
        }
        return manager;
    }
}
