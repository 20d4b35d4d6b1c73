/*
 * Reports activation, registration, payment and game-progress events to TurboAgent through the
 * ChannelBridge callbacks. The channel string given to the constructor is passed as the app
 * channel when init builds the TurboConfig from KS_APPID and KS_APPNAME in game_config.properties.
 * upGameData picks the TurboAgent call by the payload's dataType. onResume and onPause forward
 * page changes, and handleLogAction turns "report log success" lines into saved counters and
 * flags.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwai.monitor.log.ServerType;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import app.ad.plugin.ChannelBridge;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XPreferenceUtil;

import java.util.Map;

import org.json.JSONObject;

public class KsAd implements ChannelBridge {
    /**
     * This is fixed at construction and used only when init builds the config.
     */
    private final String spChannel;
    private Context context;
    public KsAd(String spChannel) {
        this.spChannel = spChannel;
    }

    @Override
    public void init(Context context) {
        this.context=context;
        Log.d("Kuaishou", "initKuaishou"+"  start");
        Map<String, String> config = CommonUtils.getAssetPropConfig(context, "game_config.properties");
        String KS_APPID = config.get("KS_APPID");
        String KS_APPNAME = config.get("KS_APPNAME");
        TurboConfig turboConfig = TurboConfig.TurboConfigBuilder
                .create(context.getApplicationContext())
                .setAppId(KS_APPID)
                .setAppName(KS_APPNAME)
                .setAppChannel(spChannel)
                .setEnableDebug(true)
                .build();
        TurboAgent.init(turboConfig);
        Log.d("Kuaishou", "init"+"  end");

    }

    @Override
    public void upLogin(String userId, String userName, boolean isNew) {

    }

    @Override
    public void upPay(double amount,JSONObject jsonObject) {
        // The amount is passed as it is, with no conversion to cents, so 6.0 stays 6.0; jsonObject
        // is not read.
        TurboAgent.onPay(amount);
        EventUtils.postEventBus("upPay", "upPay");
        Log.d("Kuaishou", "onPay"+"  end");

    }

    @Override
    public void upFirstPay(double amount,JSONObject jsonObject) {

    }

    @Override
    public void setOaId(String oaid) {

    }

    @Override
    public void upRegister(String adEvent, String uniqueId, boolean isSuccess,JSONObject jsonObject) {
        // None of the arguments are used; every call reports one registration.
        TurboAgent.onRegister();
        EventUtils.postEventBus("upRegister", "upRegister");
        Log.d("Kuaishou", "upRegister"+"  end");

    }

    @Override
    public void upActive(JSONObject jsonObject) {
        TurboAgent.onAppActive();
        EventUtils.postEventBus("upActive", "upActive");
        Log.d("Kuaishou", "upActive"+"  end");

    }

    @Override
    public void upGameData(JSONObject jsonObject) {
        try {
            // roleName and dataType are read first, so if either is missing the method throws,
            // nothing is reported and no bus event is posted. dataType 1 creates a role, 3 reports
            // a level-up and 2 reports the server type; any other value reports nothing but still
            // posts the bus event.
            String roleName=jsonObject.getString("roleName");
            int dataType=jsonObject.getInt("dataType");
            if(dataType==1){
                TurboAgent.onGameCreateRole(roleName);
            }
            else if(dataType==3){
                // The level is parsed from a string field, so a non-numeric level throws a
                // NumberFormatException, which is caught below.
                TurboAgent.onGameUpgradeRole(Integer.parseInt(jsonObject.getString("level")));
            }
            else if(dataType==2){
                TurboAgent.reportGameServer(ServerType.DedicatedServer);
            }
            EventUtils.postEventBus("upGameData", "upGameData");
            Log.d("Kuaishou", "upGameData"+"  end");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void upUnInstall(JSONObject jsonObject) {

    }

    @Override
    public void uplevel(Activity activity, String levelId) {

    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onResume(Activity activity) {
        TurboAgent.onPageResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TurboAgent.onPagePause(activity);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void handleLogAction(Context context, String logLine) {
        // Each inner test repeats the outer success check and adds one event name, and the tests
        // are not exclusive.
        if (logLine.contains("report log success")) {
            if (logLine.contains("report log success")&&logLine.contains("EVENT_ACTIVE")) {
                LogUtil.saveTimes("active_times", context);
                XPreferenceUtil.savePreference(context, "active",true);
            }
            if (logLine.contains("report log success")&&logLine.contains("EVENT_REGISTER")) {
                LogUtil.saveTimes("register_times", context);
                XPreferenceUtil.savePreference(context, "register",true);
            }
            if (logLine.contains("report log success")&&logLine.contains("EVENT_PAY")) {
                LogUtil.saveTimes("purchase_times", context);
                XPreferenceUtil.savePreference(context, "purchase",true);
            }
        }
    }

}
