/*
 * Loads rewarded videos and keeps the ad that is currently shown. The constructor gets the manager
 * from GMAdManagerHolder, asks for permissions and creates a TTAdNative for the activity.
 * loadAdWithCallback requests an ad and passes the listener from the constructor. The caller,
 * GMRewardVideo here, then hands the cached ad back through handleAd, which stores it and attaches
 * the three interaction listeners before the caller reads it with getGMRewardAd to show it.
 */
package com.sp.sdk.gm.manager;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdInteractionListener;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sp.sdk.gm.config.GMAdManagerHolder;
import app.ad.constants.ApiPaths;

public class AdRewardManager {
    private static final String TAG = ApiPaths.logTag;

    private String mAdUnitId;

    private TTRewardVideoAd mGMRewardAd;

    /**
     * Package-private, unlike the other fields. It is the only route by which load results leave
     * this class.
     */
    TTAdNative.RewardVideoAdListener mGMRewardedAdLoadCallback;

    private int mOrientation;

    private Activity mActivity;

    private TTAdNative mTTAdNative;

    public AdRewardManager(Activity activity,TTAdNative.RewardVideoAdListener rewardedAdLoadCallback) {
        mActivity = activity;
        mGMRewardedAdLoadCallback = rewardedAdLoadCallback;
        TTAdManager adManager = GMAdManagerHolder.get();
        GMAdManagerHolder.get().requestPermissionIfNecessary(mActivity);
        mTTAdNative = adManager.createAdNative(mActivity);
    }

    /**
     * 获取广告对象，可以在广告成功回调后用来判断接下来是否可以显示广告
     *
     * @return 激励视频广告对象
     */
    public TTRewardVideoAd getGMRewardAd() {
        return mGMRewardAd;
    }

    /**
     * Each call sends a fresh network load with a fixed reward of 123 named 金币 in the slot. The
     * unit id is remembered in mAdUnitId.
     */
    public void loadAdWithCallback(String adUnitId) {
        mAdUnitId = adUnitId;
        // 此处以网络加载方式为例
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdUnitId)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setRewardAmount(123)
                .setRewardName("金币")
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, mGMRewardedAdLoadCallback);
    }

    /**
     * 设置展示监听器,展示之前需要先加载到广告
     */
    public  void handleAd(TTRewardVideoAd ttRewardAd ,TTRewardVideoAd.RewardAdInteractionListener adInteractionListener,
                          TTRewardVideoAd.RewardAdInteractionListener playAgainListener,
                          TTAdInteractionListener ttAdInteractionListener){
        // The identity check skips registering listeners again when the same ad object is passed
        // twice. A null ad passed while nothing is stored also returns here.
        if (mGMRewardAd == ttRewardAd) {
            return;
        }
        mGMRewardAd = ttRewardAd;

        mGMRewardAd.setRewardAdInteractionListener(adInteractionListener);
        mGMRewardAd.setRewardPlayAgainInteractionListener(playAgainListener);
        mGMRewardAd.setAdInteractionListener(ttAdInteractionListener);
    }
}
