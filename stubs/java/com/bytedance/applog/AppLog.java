// Stand-in for ByteDance AppLog: each event is "sent" at once; the event and the sender's result are logged as two lines under the tag "Tea_log".
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import com.sp.sdk.utils.LogUtil;

public final class AppLog {
    private static final String TAG = "Tea_log";
    private static final AppLog INSTANCE = new AppLog();
    private static InitConfig sConfig;
    private static boolean sEncryptAndCompress = true;
    private static String sUserUniqueId;

    private AppLog() {
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public static void setEncryptAndCompress(boolean enable) {
        sEncryptAndCompress = enable;
    }

    /** Keeps the config; with auto start the launch event goes out at once. */
    public static void init(Context context, InitConfig config) {
        sConfig = config;
        if (config.autoStart) {
            send("launch", "channel=" + config.channel);
        }
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static void onResume(Activity activity) {
        if (sConfig != null && sConfig.autoTrackEnabled) {
            send("page_resume", "page=" + activity.getClass().getSimpleName());
        }
    }

    public static void onPause(Activity activity) {
        if (sConfig != null && sConfig.autoTrackEnabled) {
            send("page_pause", "page=" + activity.getClass().getSimpleName());
        }
    }

    /** Sends one event: it fails while AppLog has no usable app id. */
    public static void send(String event, String params) {
        InitConfig config = sConfig;
        if (config == null || !config.logEnable) {
            return;
        }
        LogUtil.i(TAG, "event:" + event + " " + params + " user_unique_id=" + sUserUniqueId + " encrypt=" + sEncryptAndCompress);
        LogUtil.i(TAG, "sender worked:" + (TextUtils.isEmpty(config.appId) ? "false" : "success."));
    }
}
