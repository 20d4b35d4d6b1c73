/*
 * Surface the game calls on the SDK: forwarding from the game's activity lifecycle, init with an
 * int ori, account and payment, game data reporting, ads, personal, package and service centers,
 * certification, startSurroundingMalls, startWorkWechat, and extendMethod for anything else.
 * Compared with IChannelAPI it adds the center, certification and entry methods, and it shapes
 * several calls differently, so an implementation adapts arguments rather than passing everything
 * straight through.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.PersonalCallback;
import com.sp.sdk.core.callback.QuestionCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.core.callback.WorkWxCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameRoleData;

import org.json.JSONObject;

/**
 * The SDK's interface to the game (SPGameController forwards it to MainController).
 */
public interface IGameController {
    /**
     * Takes an int ori where IChannelAPI.onCreate takes a ConfigParams.
     */
    void onCreate(Activity activity, Bundle savedInstanceState, int ori, InitCallback callback);

    void login(LoginCallback callback);

    void logout();

    void accountLogout();

    void setAccLogoutListener(AccLogoutCallback callback);

    void setLogoutListener(LogoutCallback callback);

    void setQuestionListener(QuestionCallback callback);

    /**
     * Positions differ from IChannelAPI.pay: here the order id comes first and the price second,
     * while there money is first.
     */
    void pay(String orderId, String productPrice, String productName, String extendParam, PayCallback callback);

    /**
     * Unlike IChannelAPI.setGameData, this one also takes an int type.
     */
    void setGameData(GameData data, int type);

    void getRewardVideo(RewardVideoCallback callback);

    void getBanner(int position);

    void getUnifiedAD();

    void getFullScreenVideo();

    void getDrawFeed();

    /**
     * Variant with no role data and no callback; the overload below takes both.
     */
    @Deprecated
    void getPersonalCenter();

    void getPersonalCenter(GameRoleData gameRoleData, PersonalCallback callback);

    void getPackageCenter();

    void getServiceCenter();

    /**
     * Takes a name and an int type, and returns nothing.
     */
    void validUser(String validUserName, int type);

    void showCertification(CertificationCallback callback);

    void getCertificationInfo(CertificationInfoCallback callback);

    void startSurroundingMalls(Activity activity, SPCommonCallback callback);

    void startWorkWechat(Activity activity, String guideKey, String sid, String roleId, WorkWxCallback callback);

    void exit(ExitListener listener);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Same shape as IChannelAPI.extendMethod, with method in the place of serviceName.
     */
    void extendMethod(Activity activity, String method, JSONObject json, ExtendCallback callback);
}
