package app.ad.plugin;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface ChannelBridge {

    void init(Context context);

    /**
     * 生命周期回调
     */
    void onResume(Activity activity);

    void onPause(Activity activity);

    /**
     * Android 权限回调
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void reportPurchase(double amount, JSONObject extra);

    void reportEvent(String eventName, String eventValue, boolean flag, JSONObject extra);

    void reportPayment(double amount, JSONObject extra);

    void reportUserData(JSONObject data);

    void onLoginResult(JSONObject data);

    void release();

    void configure(Context context, String params);
}
