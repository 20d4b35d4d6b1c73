/*
 * Wraps the reward Bundle and reads its keys with defaults: an empty string for missing text and
 * zero for missing numbers.
 */
package com.sp.sdk.gm.view;

import android.os.Bundle;

/**
 * 激励视频 onRewardArrived 的奖励信息
 */
public class RewardBundleModel {
    private final Bundle mBundle;

    public RewardBundleModel(Bundle bundle) {
        // A null bundle becomes an empty one, so every getter returns its default instead of
        // failing.
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public String getRewardName() {
        return mBundle.getString("reward_name", "");
    }

    public int getRewardAmount() {
        return mBundle.getInt("reward_amount");
    }

    //建议奖励百分比
    public float getRewardPropose() {
        return mBundle.getFloat("reward_propose");
    }

    public int getServerErrorCode() {
        return mBundle.getInt("server_error_code");
    }

    public String getServerErrorMsg() {
        return mBundle.getString("server_error_msg", "");
    }
}
