/*
 * Reports app start, activation, registration and payment actions to the BaiduAction SDK through
 * the ChannelBridge callbacks, and records which reports succeeded by scanning the SDK's log
 * lines. init reads the action set ID and secret key from game_config.properties in assets,
 * configures BaiduAction and at once logs ACTIVATE_APP. The up* methods call BaiduAction without
 * checking that init ran. Each reporting method also posts an event of its own name through
 * EventUtils.postEventBus. handleLogAction turns the SDK's success lines into saved counters and
 * preference flags under the keys "active", "register" and "purchase", which the other channel
 * classes also write.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import app.ad.plugin.ChannelBridge;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XPreferenceUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BdAD implements ChannelBridge {

    public static final String TAG = "BdAD";
    public static final String REGISTER = "REGISTER";
    public static final String PURCHASE = "PURCHASE";

    @Override
    public void init(final Context context) {
        // Passing the application context keeps the SDK from holding on to an Activity.
        initBaidu(context.getApplicationContext());
    }

    @Override
    public void upLogin(String adEvent, String uniqueId, boolean isSuccess) {

    }

    @Override
    public void setOaId(String oaid) {
        // The privacy status is set before the OAID is handed over.
        BaiduAction.setPrivacyStatus(1);
        BaiduAction.setOaid(oaid);
    }

    @Override
    public void upPay(double amount,JSONObject jsonObject) {
        // optString gives an empty string, not null, when order_id is missing, and the ID is only
        // used in the log; a null jsonObject throws a NullPointerException, which the
        // JSONException catch does not handle.
        String orderId = "";
        try {
            orderId = jsonObject.optString("order_id");
            // Writes into the caller's object, which is then sent whole. The amount is multiplied
            // by 100 and rounded to whole cents, so 6.0 becomes 600 and 0.29 becomes 29.
            jsonObject.put("purchase_money", Math.round(amount * 100));
            // 上报支付行为
            BaiduAction.logAction(PURCHASE,jsonObject);
            Log.e(TAG, "百度支付已上报: "+orderId);
            EventUtils.postEventBus("upPay", "upPay");
            Log.e("baidu_action","upPay"+"  end");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void upFirstPay(double amount,JSONObject jsonObject) {

    }

    @Override
    public void upRegister(String adEvent, String uniqueId, boolean isSuccess,JSONObject jsonObject) {
        // 注册成功添加行为触点
        JSONObject accountObj = new JSONObject();
        try{
            accountObj.put("username", uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isSuccess){
            BaiduAction.logAction(REGISTER,accountObj);
            EventUtils.postEventBus("upRegister", "upRegister");
            Log.e("baidu_action","upRegister"+"  end");
        }

    }

    @Override
    public void upActive(JSONObject jsonObject) {
        // 启动APP添加行为触点
        BaiduAction.logAction("START_APP");
        // This turns on the clip option that initBaidu set to false, and it does so only after
        // START_APP is logged.
        BaiduAction.enableClip(true);
        EventUtils.postEventBus("upActive", "upActive");
        Log.e("baidu_action","upActive"+"  end");
    }

    @Override
    public void upGameData(JSONObject jsonObject) {
        // Only the bus event is posted; no game data reaches BaiduAction.
        EventUtils.postEventBus("upGameData", "upGameData");
    }

    @Override
    public void upUnInstall(JSONObject jsonObject) {

    }

    @Override
    public void uplevel(Activity activity, String levelId) {

    }

    @Override
    public void handleLogAction(Context context, String logLine) {
        // Each check stands alone, so a line that holds more than one success text updates each
        // matching counter and flag.
        if (logLine.contains("ACTIVATE_APP 行为上报成功")) {
            LogUtil.saveTimes("active_times", context);
            XPreferenceUtil.savePreference(context, "active",true);
        }
        if (logLine.contains("REGISTER 行为上报成功")) {
            LogUtil.saveTimes("register_times", context);
            XPreferenceUtil.savePreference(context, "register",true);
        }
        if (logLine.contains("PURCHASE 行为上报成功")) {
            LogUtil.saveTimes("purchase_times", context);
            XPreferenceUtil.savePreference(context, "purchase",true);
        }
    }

    @Override
    public void onExitApp() {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private static void initBaidu(Context context)
    {
        // The set ID and key come from the assets config. A missing BAIDU_USER_ACTION_SET_ID gives
        // null, which Integer.parseInt rejects with a NumberFormatException that is not caught, so
        // init fails.
        Log.e("baidu_action","baidu_init"+"  start");
        Map<String, String> config = CommonUtils.getAssetPropConfig(context, "game_config.properties");
        String Baidu_UserActionSetID = config.get("BAIDU_USER_ACTION_SET_ID");
        String Baidu_AppSecretKey = config.get("BAIDU_APP_SECRET_KEY");
        BaiduAction.setPrintLog(true);
        BaiduAction.enableClip(false);
        BaiduAction.enableBackgroundRequest(false);
        BaiduAction.disenableMiit(true);
        BaiduAction.init(context.getApplicationContext(), Integer.parseInt(Baidu_UserActionSetID), Baidu_AppSecretKey);
        BaiduAction.setActivateInterval(context.getApplicationContext(), 30);
        BaiduAction.enableAndroidId(false);
        // ACTIVATE_APP is logged on every init, and its success line is what sets the "active"
        // flag in handleLogAction.
        BaiduAction.logAction("ACTIVATE_APP");
        Log.e("baidu_action","baidu_init"+"  end");
    }
}
