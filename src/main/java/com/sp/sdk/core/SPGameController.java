/*
 * Exposes the SDK's game-facing operations through one lazily created instance, and relays almost
 * every call unchanged to MainController's shared instance. It holds no state of its own, so all
 * session, payment, ad and lifecycle behaviour lives in MainController. Only two methods add logic
 * before relaying: accountLogout checks the current user name from MasterAPI, and the
 * GetCertificationInfoCallback overload of getCertificationInfo adapts that callback to the
 * CertificationInfoCallback form.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.GetCertificationInfoCallback;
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
import com.sp.sdk.master.IGameController;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Implements IGameController as a pure facade, so callers can hold the interface while this class
 * simply forwards to MainController.
 */
public class SPGameController implements IGameController {

    /**
     * Private so the only instance is the one created in SPGameControllerHolder.
     */
    private SPGameController() {
    }

    /**
     * The holder idiom creates INSTANCE the first time SPGameControllerHolder is initialized,
     * which happens on the first call here; JVM class initialization runs that once even under
     * concurrent first calls.
     */
    public static SPGameController getInstance() {
        return SPGameControllerHolder.INSTANCE;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, final int ori, final InitCallback callback) {
        // Initialization is delegated whole, with ori and the InitCallback passed through
        // untouched, so any init result reaches the caller from MainController.
        MainController.getInstance().onCreate(activity, savedInstanceState, ori, callback);
    }

    @Override
    public void login(LoginCallback callback) {
        // Login starts with MainController's permission step rather than a direct login call, and
        // the LoginCallback is handed to that step.
        MainController.getInstance().startPermission(callback);
    }

    @Override
    public void logout() {
        MainController.getInstance().logout();
    }

    @Override
    public void accountLogout() {
        // TextUtils.isEmpty is true for both null and "", so a missing or blank user name counts
        // as not logged in, and MainController is never asked to log out an account.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            MainController.getInstance().accountLogout();
        } else {
            // With no user, the only effect is a long toast on the current top activity asking the
            // player to log in first.
            ToastUtils.clientToastLong(ActivityManager.getInstance().getTopActivity(), "未登录，请登录后再操作");
        }
    }

    @Override
    public void setAccLogoutListener(AccLogoutCallback callback) {
        MainController.getInstance().setAccLogoutListener(callback);
    }

    @Override
    public void pay(String orderId, String productPrice, String productName, String extendParam, PayCallback callback) {
        // The order fields are passed as strings exactly as received, with no checks here; any
        // validation of price or id happens downstream.
        MainController.getInstance().pay(orderId, productPrice, productName, extendParam, callback);
    }

    @Override
    public void setLogoutListener(LogoutCallback callback) {
        MainController.getInstance().setLogoutListener(callback);
    }

    @Override
    public void setQuestionListener(QuestionCallback callback) {
        MainController.getInstance().setQuestionListener(callback);
    }

    @Override
    public void setGameData(GameData gameData, int dataType) {
        MainController.getInstance().setGameData(gameData, dataType);
    }

    @Override
    public void getRewardVideo(RewardVideoCallback callback) {
        MainController.getInstance().getRewardVideo(callback);
    }

    @Override
    public void getBanner(int position) {
        // The position value goes on to MainController unchanged.
        MainController.getInstance().getBanner(position);
    }

    @Override
    public void getUnifiedAD() {
        MainController.getInstance().getUnifiedAD();
    }

    @Override
    public void getFullScreenVideo() {
        MainController.getInstance().getFullScreenVideo();
    }

    @Override
    public void getDrawFeed() {
        MainController.getInstance().getDrawFeed();
    }

    @Deprecated
    @Override
    public void getPersonalCenter() {
        // The deprecated no-argument form is kept alongside the overload below, which also takes
        // role data and a PersonalCallback.
        MainController.getInstance().getPersonalCenter();
    }

    @Override
    public void getPersonalCenter(GameRoleData gameRoleData, PersonalCallback callback) {
        MainController.getInstance().getPersonalCenter(gameRoleData, callback);
    }

    @Override
    public void getPackageCenter() {
        MainController.getInstance().getPackageCenter();
    }

    @Override
    public void getServiceCenter() {
        MainController.getInstance().getServiceCenter();
    }

    @Override
    public void validUser(String validUserName, int type) {
        MainController.getInstance().validUser(validUserName, type);
    }

    @Override
    public void showCertification(CertificationCallback callback) {
        MainController.getInstance().showCertification(callback);
    }

    @Override
    public void startSurroundingMalls(Activity activity, SPCommonCallback callback) {
        MainController.getInstance().startSurroundingMalls(activity, callback);
    }

    @Override
    public void startWorkWechat(Activity activity, String guideKey, String sid, String roleId, WorkWxCallback callback) {
        MainController.getInstance().startWorkWechat(activity, guideKey, sid, roleId, callback);
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        MainController.getInstance().getCertificationInfo(callback);
    }

    /**
     * This overload is not part of IGameController, so only code holding this concrete class can
     * call it.
     */
    public void getCertificationInfo(GetCertificationInfoCallback callback) {
        // The request is made even when callback is null; in that case the result is received and
        // dropped.
        MainController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int code, int age, String message) {
                if (callback != null) {
                    // age is discarded here; callers needing it must use the
                    // CertificationInfoCallback overload.
                    callback.onResult(code, message);
                }
            }
        });
    }

    @Override
    public void exit(ExitListener listener) {
        MainController.getInstance().exit(listener);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results, like the lifecycle calls below, are relayed with the Activity passed
        // explicitly, so MainController sees the caller's Activity instead of looking one up.
        MainController.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded in full, which lets MainController finish the
        // permission step that login begins.
        MainController.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onStart(Activity activity) {
        MainController.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MainController.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        MainController.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        MainController.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        MainController.getInstance().onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MainController.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {
        MainController.getInstance().onBackPressed(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        MainController.getInstance().onDestroy(activity);
    }


    @Override
    public void extendMethod(Activity activity, String method, JSONObject dataJson, ExtendCallback callback) {
        // A generic pass-through keyed by the method string, carrying arbitrary JSON data and a
        // callback, so new operations can be reached without changing the interface.
        MainController.getInstance().extendMethod(activity, method, dataJson, callback);
    }

    /**
     * Nested static holder whose loading is deferred until getInstance first reads INSTANCE.
     */
    private static class SPGameControllerHolder {
        private static final SPGameController INSTANCE = new SPGameController();
    }
}
