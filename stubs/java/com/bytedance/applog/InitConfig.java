// Stand-in for ByteDance AppLog's InitConfig: app id, channel and switches handed to AppLog.init.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    boolean autoStart;
    boolean autoTrackEnabled;
    boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    /** The app's own log hook; this stand-in writes its lines through LogUtil instead. */
    public void setLogger(ILogger logger) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAbEnable(boolean abEnable) {
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setImeiEnable(boolean imeiEnable) {
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }
}
