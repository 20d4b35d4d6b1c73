/*
 * Implements the channel API by delegating login and payment to MasterAPI and reporting results
 * through callbacks supplied by the game. Lifecycle hooks only record the latest activity, which
 * exit later uses to build its confirmation dialog. Login saves the session id from the platform
 * login, and a later pay call passes it to channelPayOrder. Certification and extend calls answer
 * at once with fixed values.
 */
package sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.AccLogoutCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.ExtendCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.IChannelAPI;

import org.json.JSONObject;

public class ChannelApiImpl implements IChannelAPI {

    private GameData gameData;
    private Activity activity;
    private InitCallback initCallback;
    private LoginCallback loginCallback;
    private ConfigParams config;
    private PayCallback payCallback;
    private boolean sessionActive = false;
    /**
     * Starts empty and is replaced by the session id from each platform login; a pay made before
     * any login sends the empty string.
     */
    private String sessionId = "";
    private LogoutCallback logoutCallback;

    public ChannelApiImpl() {
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle, ConfigParams config,InitCallback initCallback) {
        // Reports success with code 1 at once; nothing is checked or loaded first.
        this.activity = activity;
        this.config = config;
        this.initCallback = initCallback;
        initCallback.onResult(1, "初始化成功");
    }

    @Override
    public void onRestart(Activity activity) {
        // Each lifecycle callback overwrites the stored activity, so exit shows its dialog over
        // the most recently reported one.
        this.activity = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        this.activity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void extendMethod(Activity activity, String serviceName, JSONObject params, ExtendCallback callback) {
        // Every service name gets code 1 and an empty message; params is ignored.
        callback.onResult(1, "");
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permission, int[] grantResult) {
        this.activity = activity;
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        if (callback != null) {
            // Answers at once with fixed values and an adult-status message, without querying
            // anything; a null callback is skipped.
            callback.onResult(11, 18, "已成年");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
    }

    @Override
    public void onBackPressed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void login(LoginCallback callback) {
        // The game's callback is kept in a field and invoked from the platform login callback, so
        // a second login call made before the first answers replaces the callback that will
        // receive the first result.
        this.loginCallback = callback;
        MasterAPI.getInstance().verificationLogin(new CPParams("sp"), new LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                //一次登录只回调一次:结果由下面的平台登录返回
            }
        });
        MasterAPI.getInstance().platformLogin(new CPParams("sp"), new LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                //保存登录后的信息
                sessionId = result.getSessionId();
                if (ChannelApiImpl.this.loginCallback != null) {
                    ChannelApiImpl.this.loginCallback.onResult(result);
                }
            }
        });

    }

    @Override
    public void logout() {


        // Only notifies the listener registered through setLogoutListener; sessionId and other
        // state keep their values.
        if (this.logoutCallback != null) {
            this.logoutCallback.onResult();
        }
    }

    @Override
    public void exit(final ExitListener listener) {
        // Uses the activity last passed to onCreate or a lifecycle hook; if none has been passed
        // yet, the dialog is built with null.
        final MainDialog dialog = new MainDialog(activity);
        dialog.setCancelIsGone(true);
        dialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        dialog.setCancelText("继续游玩");
        dialog.setOtherText("继续游玩");
        dialog.setConfirmText("休息一下");
        // The cancel and other buttons both report code 404 and only confirm reports 1, each then
        // dismissing the dialog.
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit(404, "取消退出");
                dialog.dismiss();
            }
        });
        dialog.setOnOtherListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit(404, "取消退出");
                dialog.dismiss();
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit(1, "退出游戏");
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show();


    }

    @Override
    public void setAccLogoutListener(AccLogoutCallback callback) {

    }

    @Override
    public void setLogoutListener(LogoutCallback callback) {
        this.logoutCallback = callback;
    }

    @Override
    public void accountLogout() {

    }

    @Override
    public void pay(String money, String goods_key, String cp_order, String other_common, PayCallback callback) {
        // As with login, the callback lives in a field, so overlapping pay calls deliver every
        // result to the most recent callback.
        this.payCallback = callback;
        // Both order requests below are issued back to back, without waiting for each other.
        MasterAPI.getInstance().reqPayOrder(money, goods_key, cp_order, other_common, new PayCallback() {
            @Override
            public void onResult(PayOrder order) {
                if (ChannelApiImpl.this.payCallback != null) {
                    ChannelApiImpl.this.payCallback.onResult(order);
                }
            }
        });
        // The role name is null until setGameData supplies game data.
        MasterAPI.getInstance().channelPayOrder(money, goods_key, cp_order, other_common, gameData == null ? null : gameData.getRoleName(), this.sessionId, new PayCallback() {
            @Override
            public void onResult(PayOrder order) {
                //一次支付只回调一次:结果由上面的渠道订单返回
            }
        });
    }

    @Override
    public void getFullScreenVideo() {
    }

    @Override
    public void getUnifiedAD() {
    }

    @Override
    public void getBanner(int position) {
        //此方法为banner广告
    }


    @Override
    public void setGameData(GameData data) {
        // Kept only to supply the role name for pay.
        this.gameData = data;
    }

    @Override
    public void getDrawFeed() {//draw信息流 原生广告
    }

    @Override
    public void getRewardVideo(RewardVideoCallback callback) {//视频广告

    }
}
