/*
 * Web page activity that exposes a JsBridge object to the page under the namespace named in its
 * intent. While alive it registers itself as MasterAPI's navigator activity, and it acts on
 * broadcast messages by their type. It also manages the requested orientation: this is fixed by an
 * intent extra or by changeOrientation, and otherwise follows the device.
 */
package com.sp.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XCommUtil;

import app.ad.constants.JsBridge;
import app.ad.manager.AdManager;

/**
 * SDK 网页: 注册 JsBridge, 处理页面经 ACTION_JS_CALLBACK_RESULT 广播发来的其余消息。
 */
public class SPWebviewActivity extends WebViewActivity {
    /**
     * A sentinel outside the ActivityInfo orientation constants, meaning no orientation has been
     * fixed.
     */
    private static final int NO_ORIENTATION = -100;
    private int mFixedOrientation = NO_ORIENTATION;//调用方或页面指定的方向

    @Override
    protected void getExtraParams() {
        super.getExtraParams();
        if (getIntent().hasExtra(XCommUtil.ORIENTATION)) {
            // If the extra is present but not an int, the default UNSPECIFIED (-1) is used; this
            // still counts as fixed and stops the page from following rotation.
            mFixedOrientation = getIntent().getIntExtra(XCommUtil.ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setRequestedOrientation(mFixedOrientation);
        }
    }

    @Override
    public void setJSMethod() {
        mWebView.addJavascriptObject(new JsBridge(this), getIntent().getStringExtra(JAVASCRIPT_INTERFACE_TAG));
        MasterAPI.getInstance().navigatorActivity = this;//服务 JsBridge 的页面即导航页
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if this page still holds the slot, so a newer page that registered itself
        // is not unset.
        if (MasterAPI.getInstance().navigatorActivity == this) {
            MasterAPI.getInstance().navigatorActivity = null;
        }
    }

    @Override
    public void onBroadcastReceiver(Intent data) {
        String type = data.getStringExtra("type");
        if ("cancel_play".equals(type)) {
            //关闭代充界面
            LogUtil.d("cancel_play==" + data.getStringExtra("msg"));
            finish();
        } else if ("file_select".equals(type)) {
            // A missing resultCode counts as cancelled, which the web view turns into a null
            // answer for the page.
            mWebView.onFileChosen(data.getIntExtra("resultCode", RESULT_CANCELED), data.getParcelableExtra("data"));
        } else if ("h5_result_register".equals(type)) {
            callPage(data.getStringExtra("methodName"), data.getStringExtra("resultStr"));
        } else if ("tea_agent".equals(type)) {
            AdManager.getInstance().setUserUniqueId(data.getStringExtra("username"));
        }
    }

    //结果交给页面的JS函数
    private void callPage(String methodName, String resultStr) {
        // Only dotted JS identifiers such as app.onResult pass; anything else is dropped without
        // calling the page.
        if (methodName == null || !methodName.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*")) {
            return;
        }
        // Backslashes are doubled first so that escapes added later are not doubled again; for
        // example it's becomes it\'s inside the quoted argument. A null result reaches the page as
        // the text 'null'.
        String safeResult = resultStr == null ? null : resultStr.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        mWebView.loadUrl("javascript:" + methodName + "('" + safeResult + "')");
    }

    @Override
    protected void onScreenOrientationChanged(int orient) {
        //未指定方向时页面跟随设备旋转
        if (mFixedOrientation == NO_ORIENTATION) {
            setRequestedOrientation(orient);
        }
    }

    @Override
    public void changeOrientation() {
        // Toggles from the current configuration: landscape gives portrait and anything else gives
        // landscape, and the choice then stays fixed.
        mFixedOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(mFixedOrientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //文件选择等结果由 MasterAPI 统一转发
        MasterAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
