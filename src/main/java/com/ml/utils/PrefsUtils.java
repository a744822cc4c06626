/*
 * Stores strings in the private "mlad_sdk" preferences, which are opened again on each call, so
 * MLADSDK must hold its activity before any get or put.
 */
package com.ml.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ml.mladsdk.MLADSDK;

/**
 * SDK 本地存储 (token, public key, device id ...), through the activity MLADSDK was initialised with.
 */
public class PrefsUtils {
    private static final String NAME = "mlad_sdk";

    private static SharedPreferences prefs() {
        return MLADSDK.getInstance().getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void put(String key, String value) {
        // apply writes to disk later, but a following get already sees the value.
        prefs().edit().putString(key, value).apply();
    }
}
