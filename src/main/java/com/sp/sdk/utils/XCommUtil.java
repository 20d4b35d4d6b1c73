package com.sp.sdk.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XCommUtil {
    /** Int extra: the requested screen orientation (ActivityInfo.SCREEN_ORIENTATION_*) of the pay page. */
    public static final String ORIENTATION = "ORIENTATION";
    private static final String BOX_PACKAGE = "com.sp.helper";

    /**
     * Opens url in SPWebviewActivity.
     *
     * @param jsInterface name of the page's JS bridge ("" for none)
     * @param showHead    shows the page's head bar
     * @param header      JSON object whose fields are POSTed to url as a form; null loads url by GET
     * @param loadCache   lets the page use the WebView cache
     */
    public static void startWebViewActivity(Context context, String title, String url, String jsInterface,
                                            boolean showHead, String header, boolean loadCache) {
        Intent intent = new Intent(context, SPWebviewActivity.class);
        intent.putExtra(WebViewActivity.TITLE_TEXT_TAG, title);
        intent.putExtra(WebViewActivity.URL_TAG, url);
        intent.putExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG, jsInterface);
        intent.putExtra(WebViewActivity.IS_SHOWHEAD, showHead);
        intent.putExtra(WebViewActivity.HEADER, header);
        intent.putExtra(WebViewActivity.LOAD_CACHE, loadCache);
        start(context, intent);
    }

    /**
     * Opens url with a title in the given web activity, without a JS bridge.
     */
    public static void startWebViewActivity(Context context, String title, String url, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(WebViewActivity.TITLE_TEXT_TAG, title);
        intent.putExtra(WebViewActivity.URL_TAG, url);
        start(context, intent);
    }

    /**
     * Opens the pay page: postData (a JSON object, e.g. {"data": ...}) is POSTed to url as a form.
     */
    public static void startWebViewActivityForPay(Context context, String url, String postData, String jsInterface,
                                                  int orientation, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(WebViewActivity.TITLE_TEXT_TAG, context.getString(XResourceUtil.getStringId(context, "pay")));
        intent.putExtra(WebViewActivity.URL_TAG, url);
        intent.putExtra(WebViewActivity.HEADER, postData);
        intent.putExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG, jsInterface);
        intent.putExtra(ORIENTATION, orientation);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Registers a receiver that hears only this app's broadcasts: not exported from API 33, before it only
     * senders holding the app's signature permission reach it.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    public static String getJson(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("XCommUtil", "读取assets文件失败 " + fileName + ": " + e);
            return "";
        }
    }

    /**
     * Whether the SP box app is installed.
     */
    public static boolean isInstallBox(Context context) {
        return XDevicesUtil.isInstall(context, BOX_PACKAGE);
    }
}
