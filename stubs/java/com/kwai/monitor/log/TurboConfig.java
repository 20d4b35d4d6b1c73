// Stand-in for Kuaishou's TurboConfig: app id, channel and debug switch handed to TurboAgent.init.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    String appId;
    String appChannel;
    boolean enableDebug;

    public static class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        /**
         * This stub ignores the context.
         */
        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * This stub drops the app name, whereas the SDK's builder keeps it in the config.
         */
        public TurboConfigBuilder setAppName(String appName) {
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            config.enableDebug = enableDebug;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
