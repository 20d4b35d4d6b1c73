package com.sp.sdk.entity;

import android.content.Context;
import android.text.TextUtils;

import app.ad.constants.ApiPaths;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a gateway request: the JSON posted as form field "data" to getPrefixURL(host), carrying the
 * route, its params and the common fields the server needs.
 */
public class ParamsGenerate {
    /** Key of the protocol's AES encryption (passwords, the domain service's answer). */
    public static String ENCRYPT_KEY = "";
    private final Context context;
    private final boolean withDevice;
    private final JSONObject params = new JSONObject();

    public ParamsGenerate(Context context) {
        this(context, true);
    }

    /** withDevice false leaves the device fields out (the caller puts its own). */
    public ParamsGenerate(Context context, boolean withDevice) {
        this.context = context;
        this.withDevice = withDevice;
    }

    public void put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** flag 1: the request needs the login session (session_id). */
    public String getHttpParams(String route, int flag) {
        JSONObject data = new JSONObject();
        try {
            GameParams gameParams = MasterAPI.getInstance().getGameParams();
            data.put("route", route);
            data.put("params", params);
            data.put("game_id", gameParams != null ? gameParams.getGameId() : MainSDK.getGameConfig().get("GAME_ID"));
            data.put("channel", gameParams != null ? gameParams.getReferer() : MainSDK.getGameConfig().get("SP_CHANNEL"));
            data.put("sdk_ver", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
            data.put("platform", "3");
            data.put("app_pack", context.getPackageName());
            data.put("timestamp", System.currentTimeMillis() / 1000);
            if (flag == 1) {
                data.put("session_id", ApiPaths.sessionId);
            }
            boolean agreed = XPreferenceUtil.getPreference(context, ApiPaths.isAgreeLoginScheme, false);
            if (withDevice && agreed) {
                data.put("device_imei", XDeviceManager.getInstance().getImei(context));
                data.put("device_model", XDevicesUtil.getPhoneModel());
                data.put("device_os", "Android " + XDevicesUtil.getSysVersion());
                data.put("device_isp", String.valueOf(XDevicesUtil.getCarrierType(context)));
                data.put("device_cpuinfo", XDevicesUtil.getCpuName());
                data.put("device_network", XDevicesUtil.buildNetworkState(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    public String getPrefixURL(String host) {
        return host + "sdk/gateway";
    }

    /** Until the init has set it, the key is the app's pupu_test_client_id string. */
    public static String getEncryptKey() {
        if (TextUtils.isEmpty(ENCRYPT_KEY)) {
            Context app = ActivityManager.getInstance().getApplication();
            ENCRYPT_KEY = app.getString(XResourceUtil.getStringId(app, "pupu_test_client_id"));
        }
        return ENCRYPT_KEY;
    }
}
