/*
 * Sets up the ad SDK and gives the rest of the module its ad manager. init builds a config from
 * the game's GM_AppID value, then calls TTAdSdk.init and TTAdSdk.start. The static sInit flag
 * changes only inside the start callback. A call to init made before success arrives, or after a
 * failure, therefore runs the whole setup again. The ad managers in this module reach the SDK only
 * through get().
 */
package com.sp.sdk.gm.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sp.sdk.core.MainSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GMAdManagerHolder {

    /**
     * True only after start reports success. fail resets it, so a later init() tries again.
     */
    private static boolean sInit;


    public static void init(Context context){
        doInit(context);
    }

    private static void doInit(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.e("SPSDK", "广告初始化成功");
                    sInit = true;
                }

                @Override
                public void fail(int code, String msg) {
                    Log.e("SPSDK", "广告初始化失败" + " code: " + code + " msg: " + msg );
                    sInit = false;
                }
            });
        }

    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * The app id comes from the game config map. If the key is absent, a null id is passed to the
     * builder.
     */
    private static TTAdConfig buildConfig(Context context) {
        String appId = MainSDK.getGameConfig().get("GM_AppID");
        try {
            new JSONObject(getJson("androidlocalconfig.json", context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The package name serves as the app name. Mediation is turned on for every load made
        // through this config.
        return new TTAdConfig.Builder().appId(appId).appName(context.getPackageName()).debug(true).useMediation(true).build();
    }

    /**
     * Joins the lines with no separators, so line breaks are dropped. On an IOException it returns
     * what was read so far, which may be the empty string.
     */
    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
