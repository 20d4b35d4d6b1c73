// Stand-in for Kuaishou's TurboAgent (ad attribution): each event is "reported" and, in debug, logged under "[KS_LOG_1.0.12]".
package com.kwai.monitor.log;

import android.app.Activity;
import android.text.TextUtils;
import com.sp.sdk.utils.LogUtil;

public class TurboAgent {
    private static final String TAG = "[KS_LOG_1.0.12]";
    private static TurboConfig sConfig;

    public static void init(TurboConfig config) {
        sConfig = config;
    }

    public static void onAppActive() {
        report("EVENT_ACTIVE", "");
    }

    public static void onRegister() {
        report("EVENT_REGISTER", "");
    }

    public static void onPay(double amount) {
        report("EVENT_PAY", "amount=" + amount);
    }

    public static void onGameCreateRole(String roleName) {
        report("EVENT_GAME_CREATE_ROLE", "role=" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        report("EVENT_GAME_UPGRADE_ROLE", "level=" + level);
    }

    public static void reportGameServer(ServerType type) {
        report("EVENT_GAME_SERVER", "type=" + type);
    }

    public static void onPageResume(Activity activity) {
        report("EVENT_PAGE_RESUME", "page=" + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        report("EVENT_PAGE_PAUSE", "page=" + activity.getClass().getSimpleName());
    }

    /** Succeeds only after init with an app id. */
    private static void report(String event, String params) {
        // This stub only logs, and logs a success only in debug, whereas the SDK sends each event
        // over the network.
        TurboConfig config = sConfig;
        if (config == null || TextUtils.isEmpty(config.appId)) {
            LogUtil.i(TAG, event + " report log failed: not initialised");
        } else if (config.enableDebug) {
            LogUtil.i(TAG, event + " " + params + " app_id=" + config.appId + " channel=" + config.appChannel
                    + " report log success");
        }
    }
}
