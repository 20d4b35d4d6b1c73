package com.sp.sdk.plugin;

import android.content.Context;
import android.util.Log;

/**
 * Crash-report wrapper. The crash-report service is not part of this build: reports go to the log.
 */
public class BuglyApi {
    private static final String TAG = "BuglyApi";
    private static final BuglyApi INSTANCE = new BuglyApi();
    private String packageName;

    public static BuglyApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        packageName = context == null ? null : context.getPackageName();
        Log.i(TAG, "init " + packageName + " (no crash-report service: logging only)");
    }

    public void pushEvent(String code, String msg) {
        Log.e(TAG, "event " + code + " [" + packageName + "]: " + msg);
    }
}
