/*
 * Reports activation, registration and purchases through the AppLog SDK and GameReportHelper. When
 * the payload's isUpMkt flag is true, it also passes pay, active, game-data and uninstall events
 * to AdMkt. init stores the context and configures AppLog from JRTT_APPID and JRTT_CHANNEL in
 * game_config.properties; upActive later reads a preference through that stored context. onResume
 * and onPause forward page changes to AppLog. handleLogAction turns the SDK's sender and event log
 * lines into a counter and preference flags.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import app.ad.plugin.ChannelBridge;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XPreferenceUtil;

import java.util.Map;

import org.json.JSONObject;

public class JrttAD implements ChannelBridge {
    public static final String TAG = GdtAD.class.getSimpleName();
    /**
     * Set only by init and read by init and upActive.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        Log.e("Tea_log", "spsdk== 头条init、激活");
        mContext = context;
        Map<String, String> config = CommonUtils.getAssetPropConfig(context.getApplicationContext(), "game_config.properties");
        String JRTT_APPID = config.get("JRTT_APPID");
        String JRTT_CHANNEL = config.get("JRTT_CHANNEL");
        // Missing config keys give null values, which are passed to InitConfig as they are.
        final InitConfig initConfig = new InitConfig(JRTT_APPID, JRTT_CHANNEL);
        initConfig.setUriConfig(0);
        initConfig.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable e) {
                Log.d("Tea_log", msg, e);
            }
        });
        initConfig.setEnablePlay(true);
        initConfig.setAbEnable(true);
        initConfig.setAutoStart(true);
        initConfig.setEnablePlay(true);
        initConfig.setImeiEnable(false);
        initConfig.setAutoTrackEnabled(true);
        initConfig.setLogEnable(true);
        AppLog.setEncryptAndCompress(false);
        AppLog.init(mContext.getApplicationContext(), initConfig);
        Log.d("Tea_log", "sdk version: " + AppLog.getInstance().getSdkVersion());
        Log.d("Tea_log", "init"+"  end");
    }

    @Override
    public void upLogin(String adEvent, String uniqueId, boolean isSuccess) {

    }

    @Override
    public void upPay(double amount,JSONObject jsonObject) {
        String orderId = jsonObject.optString("order_id");
        // The amount comes from the object's "amount" text, not from the amount parameter. A
        // missing field yields "", and parseDouble throws a NumberFormatException that this method
        // does not catch.
        double orderAmount = Double.parseDouble(jsonObject.optString("amount"));
        // The cast drops the fraction, so 6.9 is reported as 6. Amounts below 1.0, such as 0.5,
        // return here with no report, no bus event and no AdMkt call.
        int wholeAmount = (int) orderAmount;
        if(orderAmount<1.0){
            Log.e(TAG, "金额不足1元,无法上报: "+orderId);
            return;
        }
        // Only the success flag and the whole amount carry data; the other arguments are empty
        // strings or zero.
        GameReportHelper.onEventPurchase("",
                "",
                "",
                0,
                "",
                "",
                true,
                wholeAmount
        );
        EventUtils.postEventBus("upPay", "upPay");
        Log.e(TAG, "今日头条支付已上报: "+orderId);
        try {
            // The purchase is already reported by this point. A missing isUpMkt makes getBoolean
            // throw a JSONException, which is caught, so only the AdMkt call is skipped.
            if(jsonObject.getBoolean("isUpMkt")) {
                AdMkt.upPay(jsonObject);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.d("Tea_log", "init"+"  end");
    }

    @Override
    public void upFirstPay(double amount,JSONObject jsonObject) {

    }

    @Override
    public void setOaId(String oaid) {

    }

    @Override
    public void upRegister(String adEvent, String uniqueId, boolean isSuccess,JSONObject jsonObject) {
        // The event name "setUserUniqueID" sets the user ID instead of reporting a registration;
        // any other name is passed to onEventRegister as the method. The bus event is posted in
        // both cases, and a null adEvent throws.
        if(adEvent.equals("setUserUniqueID")){
            AppLog.setUserUniqueID(uniqueId);
        }else{
            GameReportHelper.onEventRegister(adEvent,isSuccess);
        }
        EventUtils.postEventBus("upRegister", "upRegister");
        Log.d("Tea_log", adEvent+"  end");

    }

    @Override
    public void upActive(final JSONObject jsonObject) {
        // The bus event is posted first, so it goes out even when the AdMkt path returns early or
        // throws.
        EventUtils.postEventBus("upActive", "upActive");
        try {
            // AdMkt.upActive runs only while "data_active" is still false and isUpMkt is true.
            if(!XPreferenceUtil.getPreference(mContext, "data_active", false)){
                if(!jsonObject.getBoolean("isUpMkt")) return;
                AdMkt.upActive(jsonObject);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void upGameData(JSONObject jsonObject) {
        try {
            // A missing isUpMkt throws before the bus event, so in that case upGameData posts
            // nothing.
            if(jsonObject.getBoolean("isUpMkt")) {
                AdMkt.upGameData(jsonObject);
            }
            EventUtils.postEventBus("upGameData", "upGameData");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        AppLog.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
    }

    @Override
    public void upUnInstall(JSONObject jsonObject) {
        try {
            if(!jsonObject.getBoolean("isUpMkt")) return;
            AdMkt.upUnInstall(jsonObject);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void uplevel(Activity activity, String levelId) {

    }

    @Override
    public void handleLogAction(Context context, String logLine) {
        // This is an else-if chain, so only the first matching text acts. A sender failure resets
        // jrtt_data_times to 0, while the register and purchase lines set flags without counting.
        if (logLine.contains("sender worked:success.")) {
            LogUtil.saveTimes("jrtt_data_times", context);
            XPreferenceUtil.savePreference(context, "active",true);
        } else if (logLine.contains("sender worked:false")) {
            XPreferenceUtil.savePreference(context, "jrtt_data_times",0);
        } else if (logLine.contains("event:register")) {
            XPreferenceUtil.savePreference(context, "register", true);
        } else if (logLine.contains("event:purchase")) {
            XPreferenceUtil.savePreference(context, "purchase", true);
        }

    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
