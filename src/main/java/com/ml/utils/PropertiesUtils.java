/*
 * Copies a properties file from the app's assets into a plain string map; a missing or unreadable
 * asset is printed and yields an empty map.
 */
package com.ml.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtils {

    // 读取 assets 下的 properties 文件; empty when it is missing
    public static Map<String, String> load(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(name);
            try {
                // Loading from a stream reads the bytes as ISO 8859-1, so other characters must be
                // written as Unicode escapes.
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }
}
