/*
 * Wraps the SDK native-ad loader for banner requests. The constructor creates a TTAdNative bound
 * to the activity from GMAdManagerHolder's manager and asks for permissions. loadAdWithCallback
 * sends each request with the listener given at construction, so results reach only the creator,
 * which is GMBanner in this module.
 */
package com.sp.sdk.gm.manager;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.sp.sdk.gm.config.GMAdManagerHolder;
import app.ad.constants.ApiPaths;

public class AdBannerManager {
    private static final String TAG = ApiPaths.logTag + AdBannerManager.class.getSimpleName();

    private TTAdNative.NativeAdListener mBannerAdLoadCallback;

    private String mAdUnitId;

    private TTAdNative mTTAdNative;

    private Activity mActivity;

    public AdBannerManager(Activity activity, TTAdNative.NativeAdListener bannerAdLoadCallback) {
        mBannerAdLoadCallback = bannerAdLoadCallback;
        mTTAdNative = GMAdManagerHolder.get().createAdNative(activity);
        GMAdManagerHolder.get().requestPermissionIfNecessary(activity);

    }

    public void loadAdWithCallback(String adUnitId) {
        mAdUnitId = adUnitId;
        loadBannerAd(adUnitId);
    }

    private void loadBannerAd(String adUnitId) {

        // Image size and express size are both 320x150 dp, and exactly one ad is requested per
        // call.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setImageAcceptedSize(320, 150)//单位dp    根据广告平台选择的尺寸，传入同比例尺寸
                .supportRenderControl()//模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(320, 150)
                .setAdCount(1) //请求1条广告
                .build();

        mTTAdNative.loadNativeAd(adSlot,mBannerAdLoadCallback );
    }


}
