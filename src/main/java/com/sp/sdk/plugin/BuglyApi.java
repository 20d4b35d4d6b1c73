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
        Log.i(TAG, "初始化 " + packageName + " (无崩溃上报服务,只记日志)");
    }

    public void pushEvent(String code, String msg) {
        Log.e(TAG, "事件 " + code + " [" + packageName + "]: " + msg);
    }
}
