/*
 * Reports activation, start, registration and payment actions to GDTAction through the
 * ChannelBridge callbacks. init reads the action set ID and secret key from game_config.properties
 * and hands both to GDTAction.init as strings, without parsing. upPay turns the amount into whole
 * cents with BigDecimal before sending it. Each reporting method posts an event of its own name on
 * the event bus, and handleLogAction turns "LogAction success" log lines into saved counters and
 * flags.
 */
package com.plugin.adstm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.ad.plugin.ChannelBridge;
import com.plugin.utils.CommonUtils;
import com.plugin.utils.EventUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtAD implements ChannelBridge {
    public static final String TAG = "GdtAD";

    @Override
    public void init(Context context) {
        Map<String, String> config = CommonUtils.getAssetPropConfig(context.getApplicationContext(), "game_config.properties");
        String GDT_ACTIONSETID = config.get("GDT_ACTIONSETID");
        String GDT_APPSECRETKEY = config.get("GDT_APPSECRETKEY");
        GDTAction.init(context.getApplicationContext(), GDT_ACTIONSETID, GDT_APPSECRETKEY);
        Log.d("gdt_action", "init"+"  end");

    }

    @Override
    public void upLogin(String adEvent, String uniqueId, boolean isSuccess) {

    }

    @Override
    public void upPay(double amount,JSONObject jsonObject) {
        String orderId = jsonObject.optString("order_id");
        // The amount is scaled by 100 to cents and then rounded to a whole number, so 6.4 becomes 640.
        String money = "" + amount;
        // Built from the amount's text, so the product is exact before the rounding.
        BigDecimal decimal = new BigDecimal(money);
        // HALF_UP rounding applies to the scaled value, so 6.455 becomes "6.455", then 645.500,
        // then 646.
        BigDecimal penny = new BigDecimal("100");
        BigDecimal newDecimal = decimal.multiply(penny).setScale(0, BigDecimal.ROUND_HALF_UP);
        JSONObject action = new JSONObject();
        try {
            // Only the cents value is sent; the order ID goes to the log alone.
            action.put("value",newDecimal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the purchase is still sent, as an empty object, if the put
        // failed.
        GDTAction.logAction("PURCHASE",action);
        EventUtils.postEventBus("upPay", "upPay");
        Log.e(TAG, orderId+"广点通支付已上报: "+ action.toString());
        Log.d("gdt_action", "upActive"+"  end");

    }

    @Override
    public void upFirstPay(double amount,JSONObject jsonObject) {

    }

    @Override
    public void setOaId(String oaid) {

    }

    @Override
    public void upRegister(String adEvent, String uniqueId, boolean isSuccess,JSONObject jsonObject) {
        // 注册成功添加行为触点
        JSONObject action = new JSONObject();
        try{
            action.put("username", uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isSuccess){
            GDTAction.logAction("REGISTER",action);
            EventUtils.postEventBus("upRegister", "upRegister");
            Log.d("gdt_action", "upRegister"+"  end");
        }
    }

    @Override
    public void upActive(JSONObject jsonObject) {
        // 启动APP添加行为触点
        try{
            JSONObject action = new JSONObject();
            // The stay length is always sent as the fixed value 1.
            action.put("length_of_stay",1);
            GDTAction.logAction("START_APP",action);
            Log.d("gdt_action", "upActive"+"  end");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted even when building or logging the START_APP action threw.
        EventUtils.postEventBus("upActive", "upActive");
    }

    @Override
    public void upGameData(JSONObject jsonObject) {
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
        // The outer check already requires "LogAction success", so the inner tests vary only by
        // action name. Matching is by substring and the tests are not exclusive: a START_APP
        // success counts as active, and a line that names two actions updates both counters.
        if (logLine.contains("LogAction success")) {
            if ((logLine.contains("LogAction success")&&logLine.contains("ACTIVATE_APP"))
                    ||  logLine.contains("START_APP")) {
                LogUtil.saveTimes("active_times", context);
                XPreferenceUtil.savePreference(context, "active",true);
            }
            if (logLine.contains("LogAction success")&&logLine.contains("REGISTER")) {
                LogUtil.saveTimes("register_times", context);
                XPreferenceUtil.savePreference(context, "register",true);
            }
            if (logLine.contains("LogAction success")&&logLine.contains("PURCHASE")) {
                LogUtil.saveTimes("purchase_times", context);
                XPreferenceUtil.savePreference(context, "purchase",true);
            }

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
}
