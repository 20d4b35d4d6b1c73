/*
 * Sends one marketing event to the server. report puts an action name and every key of the
 * caller's JSON into the SDK's parameter builder, wraps the result for the fixed route in a data
 * field, and posts it asynchronously. Success and failure are only logged; nothing is retried or
 * returned to the caller. The four public methods differ only in their action string.
 */
package com.plugin.adstm;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.ActivityManager;

import app.ad.constants.ApiPaths;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Marketing reports: the plug-in's event with AdManager's common fields (account, action set, channel,
 * ip, user agent, amount...) goes to the SDK server's gateway as route /advertise/mkt_report.
 */
public class AdMkt {
    private static final String TAG = "AdMkt";
    private static final String ROUTE = "/advertise/mkt_report";

    public static void upActive(JSONObject jsonObject) {
        report("active", jsonObject);
    }

    public static void upPay(JSONObject jsonObject) {
        report("pay", jsonObject);
    }

    public static void upGameData(JSONObject jsonObject) {
        report("game_data", jsonObject);
    }

    public static void upUnInstall(JSONObject jsonObject) {
        report("uninstall", jsonObject);
    }

    private static void report(final String action, JSONObject jsonObject) {
        // The application from ActivityManager supplies the context, so callers pass none.
        Context context = ActivityManager.getInstance().getApplication();
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("action", action);
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into text, so a nested object or array is sent as its
            // JSON string and a number 5 as "5".
            generate.put(key, jsonObject.optString(key));
        }
        OkHttpParams params = new OkHttpParams();
        params.put("data", generate.getHttpParams(ROUTE, 0));
        OkHttp.getInstance(context).post(generate.getPrefixURL(ApiPaths.hostPrefix), params, false, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String result, Object data) {
                Log.d(TAG, action + " 上报成功: " + result);
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, action + " 上报失败: " + e);
            }
        });
    }
}
