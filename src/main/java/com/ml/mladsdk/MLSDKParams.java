/*
 * Read-only wrapper over a string map of developer settings, with a helper that parses ints.
 */
package com.ml.mladsdk;

import java.util.Map;

/**
 * The developer config (assets/mlad_developer_config.properties) as key/value pairs.
 */
public class MLSDKParams {
    private Map<String, String> params;

    public MLSDKParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    public int getInt(String key) {
        // Integer.parseInt throws NumberFormatException for a missing key (null) or a non-numeric
        // value, so call contains first.
        return Integer.parseInt(params.get(key));
    }
}
