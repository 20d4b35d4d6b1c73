/*
 * Loads a rewarded video and plays it as soon as it is cached. getInstance reuses a static
 * instance and points it at the latest activity. initRdVideo picks the ad unit: the remote config
 * value replaces GM_POSID when configs exist. It then builds the listeners, creates an
 * AdRewardManager and starts the load. When onRewardVideoCached fires, handleAd registers the
 * listeners and shows the ad. A load error, a play error or a close clears the static instance, so
 * the next getInstance builds a fresh object.
 */
package com.sp.sdk.gm.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdInteractionListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.gm.manager.AdRewardManager;
import app.ad.constants.ApiPaths;
import com.sp.sdk.plugin.BuglyApi;
import com.sp.sdk.utils.LogUtil;

import java.util.Map;

public class GMRewardVideo {
    private static final String TAG = "TTRewardVideo";
    private Activity activity;//上下文
    private TTRewardVideoAd.RewardAdInteractionListener mAdLifeListener;
    private TTRewardVideoAd.RewardAdInteractionListener mAdPlayAgainListener;
    private TTAdInteractionListener mTtAdInteractionListener;

    private TTAdNative.RewardVideoAdListener mRewardedAdListener;
    private boolean mLoadSuccess;
    private AdRewardManager mAdRewardManager;

    private String mAdUnitId;

    /**
     * Shared across calls until a close or an error sets it to null.
     */
    private static GMRewardVideo instance;
    private RewardVideoCallback rewardVideoCallback;

    //只input activity
    public GMRewardVideo(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity is replaced even on reuse, so playback attaches to the page that asked most
     * recently.
     */
    public static GMRewardVideo getInstance(Activity activity) {
        if (instance == null) {
            instance = new GMRewardVideo(activity);
        }
        instance.activity = activity;//未关闭的实例在新页面上播放
        return instance;
    }

    /**
     * The callback is stored first because every listener calls it. mLoadSuccess is reset before
     * the load, so an earlier success cannot trigger a show.
     */
    public void initRdVideo(RewardVideoCallback rewardVideoCallback) {
        // 定义回调
        this.rewardVideoCallback = rewardVideoCallback;
        // 拉取激励广告的代码位
        mAdUnitId = MainSDK.getGameConfig().get("GM_POSID");
        // When configs exist, their value replaces GM_POSID even if that value is null.
        if (MasterAPI.getInstance().getAdvertiseConfig() != null && MasterAPI.getInstance().getAdvertiseConfig().getConfigs() != null) {
            mAdUnitId = MasterAPI.getInstance().getAdvertiseConfig().getConfigs().getReward_video();
        }

        // 初始化监听器
        LogUtil.e(ApiPaths.logTag, "GM_POSID=" + mAdUnitId);
        initListener();
        initAdLoader();

        mLoadSuccess = false;
        mAdRewardManager.loadAdWithCallback(mAdUnitId);



    }

    public void initListener() {

        // Listener for the first playback. Close and error both drop the static instance and
        // report through rewardVideoCallback.
        mAdLifeListener = new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d(TAG, "onRewardedAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
                if(instance != null){
                    instance = null;
                }
                rewardVideoCallback.onAdClose("广告页面已关闭");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");

            }


            @Override
            public void onVideoError() {
                instance = null;
                postADException("广告播放失败");
                rewardVideoCallback.onError(-1, "广告播放失败");
            }


            @Override
            public void onRewardArrived(boolean rewardVerify,int rewardType, Bundle bundle) {
                final RewardBundleModel rewardBundleModel = new RewardBundleModel(bundle);
                Log.e(TAG, "Callback --> " + "rewardVideoAd has onRewardArrived " + "\n奖励是否有效：" + rewardVerify + "\n奖励类型：" + rewardType + "\n奖励名称：" + rewardBundleModel.getRewardName()
                        + "\n奖励数量：" + rewardBundleModel.getRewardAmount() + "\n建议奖励百分比：" + rewardBundleModel.getRewardPropose());

                Log.e(TAG, "code: " + rewardBundleModel.getServerErrorCode() + " msg: " + rewardBundleModel.getServerErrorMsg() );
                // The game gets onResult(0, ...) only when the SDK verifies the reward. The server
                // error code is logged but does not affect the result.
                if (rewardVerify) {
                    rewardVideoCallback.onResult(0,"视频观看完成");
                }
                Log.d(TAG, "onRewardVerify");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

            }

            @Override
            public void onSkippedVideo() {

            }


        };

        // Same as mAdLifeListener for the play-again flow, except that the server code is logged
        // only when the reward is verified and the code is 0.
        mAdPlayAgainListener = new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d(TAG, "onRewardedAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
                if(instance != null){
                    instance = null;
                }
                rewardVideoCallback.onAdClose("广告页面已关闭");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");
            }


            @Override
            public void onVideoError() {
                instance = null;
                postADException("广告播放失败");
                rewardVideoCallback.onError(-1, "广告播放失败");
            }

            @Override
            public void onRewardArrived(boolean rewardVerify,int rewardType, Bundle bundle) {
                final RewardBundleModel rewardBundleModel = new RewardBundleModel(bundle);
                Log.e(TAG, "Callback --> " + "rewardVideoAd has onRewardArrived " + "\n奖励是否有效：" + rewardVerify + "\n奖励类型：" + rewardType + "\n奖励名称：" + rewardBundleModel.getRewardName()
                        + "\n奖励数量：" + rewardBundleModel.getRewardAmount() + "\n建议奖励百分比：" + rewardBundleModel.getRewardPropose());

                if (rewardVerify && rewardBundleModel.getServerErrorCode() == 0) {
                    Log.e(TAG, "code: " + rewardBundleModel.getServerErrorCode() + " msg: " + rewardBundleModel.getServerErrorMsg() );
                }
                if (rewardVerify) {
                    rewardVideoCallback.onResult(0,"视频观看完成");
                }
                Log.d(TAG, "onRewardVerify");

            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "onSkippedVideo");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

            }
        };


        mTtAdInteractionListener = new TTAdInteractionListener() {
            @Override
            public void onAdEvent(int type, Map map) {

            }
        };

    }

    public void initAdLoader() {
        // Each initRdVideo creates a new manager and loader, and this listener captures the
        // current callback through the field.
        mAdRewardManager = new AdRewardManager(activity,new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                mLoadSuccess = false;
                Log.e(TAG, "load RewardVideo ad error : " + code + ", " + message);
                String errorMessage = "load RewardVideo ad error :" + ", errCode: " + code + ", errMsg: " + message ;
                postADException(errorMessage);
                rewardVideoCallback.onError(code, message);
                if(instance != null){
                    instance = null;
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mLoadSuccess = true;
                Log.e(TAG, "load RewardVideo ad success !");
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                mLoadSuccess = true;
                Log.d(TAG, "onRewardVideoCached....缓存成功");
                handleAd(ad);
            }
        });
    }
    /**
     * The ad is shown only if a load succeeded and the manager exists. getGMRewardAd returns the
     * ad just passed in, or the same one if handleAd skipped it.
     */
    private void handleAd(TTRewardVideoAd ad){
        if (mLoadSuccess) {
            if (mAdRewardManager != null) {
                mAdRewardManager.handleAd(ad,mAdLifeListener,mAdPlayAgainListener,mTtAdInteractionListener);
                mAdRewardManager.getGMRewardAd().showRewardVideoAd(activity);
            }
        }
    }

    /**
     * 上报广告错误日志
     * @param msg
     */
    private void postADException(String msg){
        Throwable error = new Throwable(msg);
        BuglyApi.getInstance().pushEvent("125",error.toString());
    }

}
