/*
 * Reads a UTF-8 properties file from the app's assets into a plain string map.
 */
package com.plugin.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CommonUtils {

    /**
     * The key/values of a properties file in assets (empty when it cannot be read).
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        Map<String, String> config = new HashMap<>();
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            // The reader makes the file UTF-8; Properties.load on a raw stream would read it as
            // ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            for (String name : properties.stringPropertyNames()) {
                config.put(name, properties.getProperty(name));
            }
        } catch (Exception e) {
            Log.e("CommonUtils", "读取assets文件失败 " + fileName + ": " + e);
        }
        return config;
    }
}
