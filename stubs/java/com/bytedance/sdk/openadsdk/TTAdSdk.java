// Stand-in for the ByteDance ad SDK's TTAdSdk: keeps the config given to init; start reports whether it is usable.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public final class TTAdSdk {
    private static TTAdConfig sConfig;
    private static final TTAdManager sManager = new TTAdManager();

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    /**
     * Any non-empty app id succeeds at once, with none of the real SDK's validation of it.
     */
    public static void start(Callback callback) {
        if (sConfig == null) {
            callback.fail(4000, "init was not called");
        } else if (TextUtils.isEmpty(sConfig.appId)) {
            callback.fail(4001, "app id is empty");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }

    static boolean isInitSuccess() {
        return sConfig != null && !TextUtils.isEmpty(sConfig.appId);
    }
}
