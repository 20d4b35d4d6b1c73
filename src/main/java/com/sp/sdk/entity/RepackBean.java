/*
 * Holds the red packet config answer: an overall status, a reward status, and separate lists of
 * level and pay thresholds. Each list entry has its own status. Missing lists are null, and
 * missing ints are 0, which the class comment counts as open.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * Answer of /reward/reward/config: level and pay red packets (status 0 open, 1 ready to receive).
 */
public class RepackBean {
    private int status;
    private int reward_status;
    private List<LevelConfigBean> level_config;
    private List<PayConfigBean> pay_config;

    public int getStatus() {
        return status;
    }

    public int getReward_status() {
        return reward_status;
    }

    public List<LevelConfigBean> getLevel_config() {
        return level_config;
    }

    public List<PayConfigBean> getPay_config() {
        return pay_config;
    }

    public static class LevelConfigBean {
        private int status;
        /**
         * Thresholds are strings, for example level "30" or money "6". Parse them before comparing
         * with a role's level or a paid amount.
         */
        private String level;

        public int getStatus() {
            return status;
        }

        public String getLevel() {
            return level;
        }
    }

    public static class PayConfigBean {
        private int status;
        private String money;

        public int getStatus() {
            return status;
        }

        public String getMoney() {
            return money;
        }
    }
}
