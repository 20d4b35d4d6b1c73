package com.sp.sdk.entity;

/**
 * Ad unit ids from the "config" object of /advertise/config.
 */
public class AdConfig {
    private ConfigsBean configs;

    public ConfigsBean getConfigs() {
        return configs;
    }

    public static class ConfigsBean {
        private String banner;
        private String reward_video;

        public String getBanner() {
            return banner;
        }

        public String getReward_video() {
            return reward_video;
        }
    }
}
