// Stand-in for the ByteDance ad SDK's manager for one app id: makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private final String appId;

    TTAdManager(String appId) {
        this.appId = appId;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, appId);
    }

    // 本地无需额外权限
    public void requestPermissionIfNecessary(Context context) {
    }
}
