/*
 * Declares the hooks a channel plugin implements: setup with a context, forwarding of resume,
 * pause and permission results, and reporting of login, registration, payment, first payment,
 * activation, game data, uninstall and level events, plus an OAID setter and a raw log-line
 * handler.
 */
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

    void upLogin(String adEvent, String uniqueId, boolean isSuccess);

    void setOaId(String oaid);

    void upPay(double amount, JSONObject extra);

    void upRegister(String eventName, String eventValue, boolean flag, JSONObject extra);

    void upFirstPay(double amount, JSONObject extra);

    void upActive(JSONObject data);

    void upGameData(JSONObject data);

    void upUnInstall(JSONObject data);

    void uplevel(Activity activity, String levelId);

    void onExitApp();

    void handleLogAction(Context context, String logLine);
}
