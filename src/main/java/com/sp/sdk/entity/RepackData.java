/*
 * Holds the red packets still open for a role, as a mutable copy built by setters. Its nested
 * types share names with those in RepackBean but are separate classes. Moving data across
 * therefore means creating new entries and copying level or money field by field.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * The red packets still open for this role (kept by MasterAPI).
 */
public class RepackData {
    private List<LevelConfigBean> level_config;
    private List<PayConfigBean> pay_config;

    /**
     * level_config has a setter but no getter, so the stored level list cannot be read back
     * through this class.
     */
    public void setLevel_config(List<LevelConfigBean> level_config) {
        this.level_config = level_config;
    }

    public List<PayConfigBean> getPay_config() {
        return pay_config;
    }

    public void setPay_config(List<PayConfigBean> pay_config) {
        this.pay_config = pay_config;
    }

    public static class LevelConfigBean {
        private String level;

        /**
         * This nested type only has a setter, so a level set here is never read through this
         * class.
         */
        public void setLevel(String level) {
            this.level = level;
        }
    }

    public static class PayConfigBean {
        private String money;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
