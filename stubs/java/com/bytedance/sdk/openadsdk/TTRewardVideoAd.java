// Stand-in for the ByteDance ad SDK's TTRewardVideoAd: "plays" the video by calling the listeners as a real show would.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TTRewardVideoAd {
    /** Event type handed to TTAdInteractionListener when the video is shown. */
    private static final int EVENT_SHOW = 1;
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private TTAdInteractionListener adInteractionListener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the listener, unlike the SDK, which keeps it for the play-again video.
     */
    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
    }

    public void setAdInteractionListener(TTAdInteractionListener listener) {
        adInteractionListener = listener;
    }

    /** Show, complete, reward and close, in order on the main thread; an ad plays once. */
    public void showRewardVideoAd(final Activity activity) {
        final boolean again = shown;
        shown = true;
        // This stub plays no video and fires every callback in one main-thread task, whereas the
        // SDK calls them as the video plays and the user closes it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardAdInteractionListener l = listener;
                if (l == null) {
                    return;
                }
                if (again || activity == null || activity.isFinishing()) {
                    l.onVideoError();
                    return;
                }
                l.onAdShow();
                if (adInteractionListener != null) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("code_id", slot.codeId);
                    adInteractionListener.onAdEvent(EVENT_SHOW, event);
                }
                l.onVideoComplete();
                l.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
                Bundle reward = new Bundle();
                reward.putString("reward_name", slot.rewardName);
                reward.putInt("reward_amount", slot.rewardAmount);
                reward.putFloat("reward_propose", 1f);
                reward.putInt("server_error_code", 0);
                reward.putString("server_error_msg", "");
                l.onRewardArrived(true, 0, reward);
                l.onAdClose();
            }
        });
    }
}
