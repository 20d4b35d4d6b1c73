package com.sp.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ad.manager.AdManager;
import app.ad.manager.PushManager;

import com.plugin.utils.CommonUtils;
import com.sp.sdk.utils.ActivityManager;

import java.util.Map;

import sdk.adapter.ChannelApiImpl;

/**
 * The app's Application: loads the SDK's configs from assets, keeps ActivityManager's top activity
 * and sets up the channel adapter, the ad attribution channel ids and push.
 */
public class MainSDK extends Application {
    /** Review (store audit) build: pay is hidden and the login system follows the server. */
    public static boolean isReview = false;
    private static Map<String, String> sdkBaseConfig;
    private static Map<String, String> gameConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    public static void init(Application application) {
        sdkBaseConfig = CommonUtils.getAssetPropConfig(application, "plugin_config.properties");
        gameConfig = CommonUtils.getAssetPropConfig(application, "game_config.properties");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityManager.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityManager.getInstance().removeActivity(activity);
            }
        });
        MainController.getInstance().setChannelAPI(new ChannelApiImpl());
        AdManager.getInstance().loadChannelIds(application);
        PushManager.getInstance().init(application);
    }

    public static Map<String, String> getSdkBaseConfig() {
        return sdkBaseConfig;
    }

    public static Map<String, String> getGameConfig() {
        return gameConfig;
    }

    /** 1 while the jrtt (TeaAgent) ad channel is the active one. */
    public static int getJrttType() {
        return AdManager.channelJrtt.equals(AdManager.activeChannel) ? 1 : 0;
    }

    /** 1 while the baidu ad channel is the active one. */
    public static int getBaiduStatus() {
        return AdManager.channelBaidu.equals(AdManager.activeChannel) ? 1 : 0;
    }
}
