/*
 * Keeps one process-wide manager that adds a GMBanner view straight into the current activity's
 * window through WindowManager. It replaces any banner it added before, so at most one of its
 * banners is attached.
 */
package com.sp.sdk.gm.view;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Banner 广告窗口: createView 在当前页面上加一个 GMBanner 悬浮窗(同一时间只有一个)。
 */
public class BannerFloatManager {
    private static BannerFloatManager instance;
    private Activity mActivity;
    private WindowManager mWindowManager;
    private GMBanner mBanner;

    private BannerFloatManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * A later call with a non-null activity retargets the singleton, so the next createView
     * attaches to that activity; a null activity keeps the previous one.
     */
    public static synchronized BannerFloatManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new BannerFloatManager(activity);
        } else if (activity != null) {
            instance.mActivity = activity;
        }
        return instance;
    }

    /**
     * @param position 窗口距顶部的像素
     */
    public void createView(int position) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The old banner comes off first, through the WindowManager it was added with, before
        // mWindowManager is switched to the current activity.
        removeBanner();
        mWindowManager = mActivity.getWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        mBanner = new GMBanner(mActivity, params, mWindowManager);
        params.y = position;
        mWindowManager.addView(mBanner, params);
    }

    private void removeBanner() {
        // removeView is only called on a still-attached view; either way the reference is dropped.
        if (mBanner != null && mBanner.isAttachedToWindow()) {
            mWindowManager.removeView(mBanner);
        }
        mBanner = null;
    }
}
