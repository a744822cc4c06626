/*
 * Reads ANDROID_ID through Settings.Secure, either for a given activity or for the SDK's activity.
 */
package com.ml.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ml.mladsdk.MLADSDK;

import java.util.UUID;

/**
 * Device ids the app may read without extra permissions.
 */
public class PhoneIUtils {

    // 设备标识: ANDROID_ID, or a new UUID when the device gives none (the caller keeps it)
    public static String getImei(Activity activity) {
        String id = androidId(activity);
        // A null or empty id yields a different random UUID on every call.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    // ANDROID_ID of the SDK's activity, "" when unavailable
    public static String getDeviceId() {
        String id = androidId(MLADSDK.getInstance().getActivity());
        // Here null becomes "" rather than a UUID, and the SDK must already hold its activity.
        return id == null ? "" : id;
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
