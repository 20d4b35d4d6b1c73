/*
 * Writes go through savePreference, which picks a typed putter from the value's class and applies
 * it in the background. Reads go through getPreference, which picks a typed getter from the
 * default's class. A key saved as one type and read with a default of another type makes
 * SharedPreferences throw ClassCastException.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preference helper; a value is stored by its runtime type and read by the type of
 * its default.
 */
public class XPreferenceUtil {
    private static final String PREF_NAME = "sp_sdk_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null removes the key; Double, String and any other object are stored as their String.valueOf
     * text, so 1.5d comes back only through a String default, as "1.5".
     */
    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk later, but the next read in this process already sees the new
        // value.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T defaultValue) {
        SharedPreferences sp = prefs(context);
        // An absent key returns defaultValue unchanged, including null.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        Object value;
        if (defaultValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof String) {
            value = sp.getString(key, (String) defaultValue);
        } else {
            // With a null or other default, the raw stored object is returned, and the unchecked
            // cast can then fail at the caller.
            value = sp.getAll().get(key);
        }
        return (T) value;
    }
}
