/*
 * Holds one ad channel's settings: the plugin class name to load by reflection, its event name,
 * and the config keys for its app id and channel values. Each setter returns the same instance, so
 * an entry can be built in one chained expression; appIdKey and channelKey stay null until set.
 */
package app.ad.manager;

/**
 * 广告渠道配置
 */
public class AdChannelConfig {
    private String className = "";
    private String eventName = "";
    private String appIdKey;
    private String channelKey;

    public String getAppIdKey() {
        return appIdKey;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public String getClassName() {
        return className;
    }

    public String getEventName() {
        return eventName;
    }

    public AdChannelConfig setAppIdKey(String appIdKey) {
        this.appIdKey = appIdKey;
        return this;
    }

    public AdChannelConfig setChannelKey(String channelKey) {
        this.channelKey = channelKey;
        return this;
    }

    public AdChannelConfig setClassName(String className) {
        this.className = className;
        return this;
    }

    public AdChannelConfig setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }
}
