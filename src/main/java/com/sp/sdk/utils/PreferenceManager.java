/*
 * Reads the stored floating-window position from the private preferences file sp_float_window;
 * each coordinate is 0 until a value has been saved.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored position of the floating windows.
 */
public class PreferenceManager {
    private static final String FILE = "sp_float_window";
    private final SharedPreferences preferences;

    public PreferenceManager(Context context) {
        // The application context keeps this object from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public float getFloatX() {
        return preferences.getFloat("float_x", 0f);
    }

    public float getFloatY() {
        return preferences.getFloat("float_y", 0f);
    }
}
