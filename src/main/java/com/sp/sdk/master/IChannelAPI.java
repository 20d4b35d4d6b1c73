/*
 * Contract a channel adapter implements for MainController: forwarding of activity lifecycle and
 * results, init with ConfigParams, login and logout, pay, certification, game data, exit and ad
 * requests, plus extendMethod for services specific to the channel. Outcomes travel back through
 * the callback objects passed in, since every method returns void.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;

import org.json.JSONObject;

/**
 * 渠道整合层: what a distribution channel's adapter does for MainController.
 */
public interface IChannelAPI {
    /**
     * Init entry point: takes the config, and initCallback carries the outcome back.
     */
    void onCreate(Activity activity, Bundle bundle, ConfigParams config, InitCallback initCallback);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed(Activity activity);

    /**
     * serviceName picks the action; params carry its input, and callback its answer.
     */
    void extendMethod(Activity activity, String serviceName, JSONObject params, ExtendCallback callback);

    void getCertificationInfo(CertificationInfoCallback callback);

    void login(LoginCallback callback);

    void logout();

    void exit(ExitListener listener);

    /**
     * Only the listener is registered here; accountLogout and logout are the calls that act.
     */
    void setAccLogoutListener(AccLogoutCallback callback);

    void setLogoutListener(LogoutCallback callback);

    void accountLogout();

    /**
     * All pay arguments are strings, money included, and the outcome arrives through callback.
     */
    void pay(String money, String goodsKey, String cpOrder, String otherCommon, PayCallback callback);

    void setGameData(GameData data);

    void getFullScreenVideo();

    void getUnifiedAD();

    void getBanner(int position);

    void getDrawFeed();

    /**
     * Only the reward video takes a callback; the other ad requests return nothing and report
     * nothing.
     */
    void getRewardVideo(RewardVideoCallback callback);
}
