package com.sp.sdk.entity;

import java.util.Map;

/**
 * Typed reads of the SDK's base config (assets/plugin_config.properties).
 */
public class ConfigParams {
    private final Map<String, String> config;

    public ConfigParams(Map<String, String> config) {
        this.config = config;
    }

    public String getString(String key) {
        return config.get(key);
    }

    /** 0 when the key is missing or not a number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(config.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
