/*
 * Shows a web page inside an abstract activity and bridges it to the native side; subclasses
 * supply the JS bridge methods, extra broadcast handling and orientation reactions. processLogic
 * reads the intent extras (title, HEADER JSON, URL, JS-interface flag, cache flag), configures the
 * WebView, registers a receiver for JS_CALLBACK_ACTION broadcasts and loads the page either by GET
 * or by POSTing the header fields as a form body. The WebViewClient sends payment-related URLs to
 * external apps or closes the activity, and copies page cookies into a persistent store after each
 * page that was not reached by going back. A static WebViewListener receives result codes such as
 * the identity-verification status and the back-press code. onStop finishes the page unless it is
 * in mall mode or a file chooser is open, and onDestroy unregisters the receiver and stops the
 * orientation listener.
 */
package com.sp.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.PersistentCookieStore;
import app.ad.constants.ApiPaths;
import app.ad.manager.AdManager;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.ActivityUtils;
import com.sp.sdk.utils.Base64Util;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses must implement setJSMethod (called only when the JS-interface extra is non-empty),
 * onBroadcastReceiver (called for received JS_CALLBACK_ACTION broadcasts) and
 * onScreenOrientationChanged.
 */
public abstract class WebViewActivity extends BaseActivity {

    protected ImageView mIvClose;
    protected DWebView mWebView;
    protected View viewOccupy;
    protected FrameLayout mFlPayWebview;
    private TextView mTitleText;
    private RelativeLayout mTitleParent;
    private ProgressBar bar;
    /**
     * Mall mode comes from the "webview_ismalls" extra; when true it hides the placeholder view,
     * picks the mall referer key and stops the delayed and onStop-triggered finish calls.
     */
    private boolean isMall;
    /**
     * Not assigned in this class; a subclass must set it before findViewById runs to get the close
     * button and the resized pay container.
     */
    protected String webLayoutID;
    public static final String JAVASCRIPT_INTERFACE_TAG = "JAVASCRIPT_INTERFACE";
    /**
     * Static, so one listener is shared by every instance and stays set after the activity is
     * destroyed; callers set it through setWebViewListener before launching.
     */
    protected static WebViewListener mWebViewListener;
    public static final String URL_TAG = "URL";//地址
    public static final String TITLE_TEXT_TAG = "TITLE_TEXT";
    public static final String HEADER = "HEADER";
    public static final String IS_SHOWHEAD = "isShowHead";
    public static final String LOAD_CACHE = "LOAD_CACHE";//是否加载缓存
    public static final String JS_CALLBACK_ACTION = "ACTION_JS_CALLBACK_RESULT";
    private MainDialog mMainDialog;
    private String mTitle;
    /**
     * Form-encoded POST body built from the HEADER JSON; it starts empty so the first pair is
     * written without a leading '&'.
     */
    private String mPostQuest = "";
    public static final String TAG = "WebViewActivity";
    public static final String WX_REFERER = "WX_REFERER";
    public static final String MALL_WX_REFERER = "MALL_WX_REFERER";
    /**
     * Referer header sent with some payment-page loads; set in processLogic from the SDK config
     * and replaceable at runtime by a "wx_referer" broadcast.
     */
    private String mWxReferer;
    /**
     * Set just before goBack so onPageFinished skips cookie capture for that back navigation;
     * onPageFinished resets it to false after every page.
     */
    private boolean isGoBack = false;

    private ImageView mIvBack;
    BroadcastReceiver mBroadcastReceiver;

    public abstract void setJSMethod();
    public abstract void onBroadcastReceiver(Intent data);

    public interface WebViewListener {
        void onFinish(int code, String msg);
    }

    public static void setWebViewListener(WebViewListener wvListener) {
        mWebViewListener = wvListener;
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void findViewById() {
        mMainDialog = new MainDialog(this);
        // Views are looked up by resource name at runtime through XResourceUtil, so the layout
        // loaded in loadViewLayout must define each of these names.
        mWebView = findViewById(XResourceUtil.getId(this, "game_server_webview"));
        mIvBack = findViewById(XResourceUtil.getId(this, "back"));
        bar = findViewById(XResourceUtil.getId(this, "myProgressBar"));
        mTitleText = findViewById(XResourceUtil.getId(this, "title_text"));
        mFlPayWebview = findViewById(XResourceUtil.getId(this, "sp_fl_wb_pay"));
        mTitleParent = findViewById(XResourceUtil.getId(this, "game_server_title"));
        viewOccupy = findViewById(XResourceUtil.getId(this, "view_occupy"));

        // The close button and pay-container sizing apply only to layouts selected through
        // webLayoutID.
        if (!TextUtils.isEmpty(webLayoutID)) {
            mIvClose = findViewById(XResourceUtil.getId(this, "sp_iv_close"));
            mIvClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            FrameLayout flpay = findViewById(XResourceUtil.getId(this, "sp_fl_wb_pay"));
            // On a tablet-sized screen the pay container gets fixed 100/70 pixel margins (raw
            // pixels, not dp) and full parent height.
            if (isTableBySmallWidth(mContext)) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) flpay.getLayoutParams();
                marginLayoutParams.leftMargin = 100;
                marginLayoutParams.topMargin = 70;
                marginLayoutParams.rightMargin = 100;
                marginLayoutParams.bottomMargin = 70;
                flpay.setLayoutParams(marginLayoutParams);
                ViewGroup.LayoutParams flPayParams = flpay.getLayoutParams();
                flPayParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flpay.setLayoutParams(flPayParams);
            }
            setWebviewAdaptation(flpay);

        }
        // processLogic reads isMall to choose the referer, so it relies on this method having run
        // first.
        isMall = getIntent().getBooleanExtra("webview_ismalls",false);

        if(isMall == true&&viewOccupy!=null){
            viewOccupy.setVisibility(View.GONE);
        }

    }

    /**
     * 判断是否为平板
     */
    private static boolean isTableBySmallWidth(Context context) {
        // With no application context the device is treated as a phone.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return false;
        }
        Configuration configuration = appContext.getResources().getConfiguration();
        // For example a phone at 411 dp returns false, while a tablet at 800 dp returns true and
        // logs it.
        if (configuration.smallestScreenWidthDp < 600) {  // 最小的有效宽度
            return false;
        } else {
            Log.d("SPSDK","isTableBySmallWidth:true");
            return true;
        }
    }

    /**
     * Enlarges the WebView and its container by 100 pixels each on low-density small screens; for
     * example 720x1280 at 240 dpi qualifies, while 1080x1920 or 480 dpi does not.
     */
    private void setWebviewAdaptation(FrameLayout flWbPay) {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityLevel = dm.densityDpi;
        if (densityLevel <= 240 && screenWidth <= 720 && screenHeight <= 1280) {
            ViewGroup.LayoutParams webParams = mWebView.getLayoutParams();
            ViewGroup.LayoutParams payParams = flWbPay.getLayoutParams();
            webParams.height = webParams.height + 100;
            payParams.height = payParams.height + 100;
            mWebView.setLayoutParams(webParams);
            flWbPay.setLayoutParams(payParams);
        }
    }

    @Override
    protected void processLogic() {
        // Started first so orientation changes are reported while the page loads; it is disabled
        // again in onDestroy.
        startOrientationChangeListener();
        mTitle = getIntent().getStringExtra(WebViewActivity.TITLE_TEXT_TAG);
        if (TextUtils.isEmpty(mTitle)) {
            mTitleParent.setVisibility(View.GONE);
        } else {
            mTitleParent.setVisibility(View.VISIBLE);
        }

        // Mall pages and ordinary pages read different referer entries from the SDK base config.
        if(isMall){
            mWxReferer = MainSDK.getSdkBaseConfig().get(MALL_WX_REFERER);
        } else{
            mWxReferer = MainSDK.getSdkBaseConfig().get(WX_REFERER);
        }

        String header = getIntent().getStringExtra(WebViewActivity.HEADER);
        try {
            // A missing or malformed HEADER extra makes this throw; the catch leaves mPostQuest
            // empty, and the page is then loaded by GET when HEADER is empty.
            JSONObject jo = new JSONObject(header);
            Iterator<String> iterator = jo.keys();
            String key = null;
            String value = null;

            while (iterator.hasNext()) {
                key = iterator.next();
                value = jo.getString(key);
                // Only values are URL-encoded, not keys; for example {"a":"x y","b":"1"} yields
                // "a=x+y&b=1", with pairs in the order keys() returns them.
                value = URLEncoder.encode(value, "UTF-8");
                if (TextUtils.isEmpty(mPostQuest)) {
                    mPostQuest = key + "=" + value;
                } else {
                    mPostQuest += "&" + key + "=" + value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTitleText.setText(mTitle);
        String url = getIntent().getStringExtra(WebViewActivity.URL_TAG);

        String jsInterface = getIntent().getStringExtra(WebViewActivity.JAVASCRIPT_INTERFACE_TAG);

        //receiver
        IntentFilter bufferReceiverIntentFilter = new IntentFilter();
        bufferReceiverIntentFilter.addAction(JS_CALLBACK_ACTION);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries a "type" extra that selects one of the built-in actions
                // below; unknown types only reach the subclass hook.
                if(intent !=null){
                    //特殊数据处理,提出来各自实现来处理
                    String type = intent.getStringExtra("type");
                    if ("idcard_verify".equals(type)) {
                        // The status defaults to 1 when absent; it is forwarded with the message
                        // to the shared listener before the page closes.
                        int status = intent.getIntExtra("status", 1);
                        String msg = intent.getStringExtra("msg");
                        if(mWebViewListener != null){
                            mWebViewListener.onFinish(status, msg);
                        }
                        finish();
                    } else if("close_page".equals(type)){
                        LogUtil.d("close_page==close_page");
                        finish();
                    } else if("tea_agent".equals(type)){

                    } else if("tea_agent_register".equals(type)){
                        String registerType = intent.getStringExtra("regist_type");
                        boolean isSuccess = intent.getBooleanExtra("is_success", false);
                        // Registration results from the page are passed to AdManager with an empty
                        // second argument.
                        AdManager.getInstance().onRegister(registerType, "", isSuccess);
                    } else if("back_page".equals(type)){
                        // Same rule as the hardware back key: step back in page history with
                        // cookie capture suppressed, otherwise fall back to onBackPressed, which
                        // also reports to the listener.
                        if(mWebView.canGoBack()){
                            WebViewActivity.this.isGoBack = true;
                            mWebView.goBack();
                        } else{
                            onBackPressed();
                        }
                    }else if("h5_result".equals(type)){
                        final String methodName = intent.getStringExtra("methodName");
                        final String resultStr = intent.getStringExtra("resultStr");
                        // Only a plain or dotted JS identifier may be spliced into the javascript:
                        // URL; invalid names go straight to the subclass hook and return, so that
                        // hook is not called a second time below.
                        if (!isJsFunctionName(methodName)) {
                            LogUtil.d("h5_result methodName invalid");
                            onBroadcastReceiver(intent);
                            return;
                        }
                        // 转义后放入JS单引号字符串中
                        final String safeResult = resultStr == null ? null
                                : resultStr.replace("\\", "\\\\").replace("'", "\\'")
                                        .replace("\n", "\\n").replace("\r", "\\r");
                        // Queued on the WebView so the script call runs on its thread after the
                        // current receiver callback returns.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:" + methodName + "('" + safeResult + "')");
                            }
                        });
                    }else if("wx_referer".equals(type)){
                        mWxReferer = intent.getStringExtra("referer");

                    } else if("syncCookies".equals(type)){
                        // 是否拿自己本地的cookies同步到h5
                        int inputType = intent.getIntExtra("inputType", 1);
                        String host = CommonUtil.getHost(mWebView.getUrl());

                        if(0 == inputType){
                            String cookies = CookieManager.getInstance().getCookie(host);
                            String[] cookiesArr = cookies == null ? new String[0] : cookies.split(";");
                            for (int i =0, len = cookiesArr.length; i < len; i++){
                                cookiesArr[i] = cookiesArr[i].trim();
                            }
                            OkHttp.setCookie(cookiesArr);
                        }

                        String[] cookies = OkHttp.getCookie();
                        OkHttp.synchronizeWebCookies(mContext, host, cookies,true);
                    } else if("change_orientation".equals(type)){
                        LogUtil.d(ApiPaths.logTag, "change_orientation");
                        changeOrientation();
                    }
                }
                // Handled types also reach the subclass here, including after finish has been
                // requested; only the invalid h5_result path returns before this line.
                onBroadcastReceiver(intent);
            }
        };
        // Registered through XCommUtil and unregistered in onDestroy, which also clears the field.
        XCommUtil.registerAppReceiver(this, mBroadcastReceiver, bufferReceiverIntentFilter);

        WebSettings s = mWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setSupportZoom(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true); // 允许访问文件
        s.setUseWideViewPort(true); //将图片调整到适合webview的大小
        s.setSupportMultipleWindows(false); // 不支持多窗口
        s.setBlockNetworkImage(false);// 是否显示网络图像
        s.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口

        s.setAppCacheEnabled(true);// 启用app缓存
        s.setDatabaseEnabled(true);
        boolean isLoadCache = getIntent().getBooleanExtra(LOAD_CACHE, false);
        // Without the LOAD_CACHE extra the default is false, so every load bypasses the HTTP
        // cache.
        if(isLoadCache) {
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else{
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);

        mWebView.setBackgroundColor(0);
        // setJSMethod runs before the first load so bridge methods exist when the page's scripts
        // start.
        if (!TextUtils.isEmpty(jsInterface)) {
            setJSMethod();
        }
        Long logTime = XPreferenceUtil.getPreference(WebViewActivity.this, "logTime", Long.valueOf(0));
        // Clears the WebView cache, disk files included, at most once per 86,400,000 ms (24
        // hours); on the first run the stored time is 0, so the cache is cleared immediately.
        if(System.currentTimeMillis() - logTime > 86400000) {
            mWebView.clearCache(true);
            XPreferenceUtil.savePreference(WebViewActivity.this, "logTime", Long.valueOf(System.currentTimeMillis()));
        }

        // Without header fields the URL is fetched by GET; otherwise the encoded fields are posted
        // as the request body.
        if (TextUtils.isEmpty(header)) {
            mWebView.loadUrl(url);
        } else {
            try {
                LogUtil.d("url=="+url);
                mWebView.postUrl(url, mPostQuest.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any download is handed to an external browsable ACTION_VIEW intent and the page then
        // closes.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Base64Util.decode("d2VpeGluOi8vd2FwL3BheT8=", "");
                String firstMatch = Base64Util.decode("d2VpeGluOi8v", "");
                String secondMatch = Base64Util.decode("d3gudGVucGF5LmNvbQ==", "");
                String thirdMatch = Base64Util.decode("YWxpcGF5czovL3BsYXRmb3JtYXBp", "");
                String fourthMatch = Base64Util.decode("b3JkZXIvbm90aWZ5", "");
                String fifthMatch = Base64Util.decode("b3JkZXIvY2FsbGJhY2s=", "");
                Base64Util.decode("aHR0cHM6Ly93eHoubXlhcHAuY29t", "");
                String sixthMatch = Base64Util.decode("dG1hc3Q6Ly9hcHBkZXRhaWxz", "");

                // First pattern: open externally, then finish after 3 seconds unless in mall mode
                // or already finishing; if no app can take the intent a toast is shown, and the
                // URL is consumed either way.
                if (url.contains(firstMatch)) {
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(it);
                        new CountDownTimer(3000, 3000) {
                            public void onTick(long millisUntilFinished) {
                            }
                            public void onFinish() {
                                if(!isFinishing() && !isMall){
                                    finish();
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        ToastUtils.toastLong(WebViewActivity.this, "请先安装微信后再选择微信支付");
                        e.printStackTrace();
                    }
                    return true;
                } else if(url.contains(secondMatch)){
                        Map<String, String> aliPayMap = new HashMap<String, String>();
                        aliPayMap.put("Referer", mWxReferer);
                        view.loadUrl(url, aliPayMap);
                        MasterAPI.getInstance().setIsPay(true);
                        return true;
                } else if (url.contains(fourthMatch) || url.contains(fifthMatch) ||  (url.contains(sixthMatch))) {
                    finish();
                    return true;
                } else if (url.contains(thirdMatch)) {
                    MasterAPI.getInstance().setIsPay(true);
                    if (startAliPay(url)) {
                        return true;
                    }

                } else {
                    // Every other URL stays in this WebView; the Referer header is added only when
                    // the title equals one of the two localized payment titles.
                    if (mContext.getString(XResourceUtil.getStringId(mContext, "sp_title_vouchers")).equals(mTitle)
                                || mContext.getString(XResourceUtil.getStringId(mContext, "pay")).equals(mTitle)){
                        Map<String, String> aliPayMap = new HashMap<String, String>();
                        aliPayMap.put("Referer", mWxReferer);
                        view.loadUrl(url, aliPayMap);
                        return true;
                    } else{
                        view.loadUrl(url);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are never loaded; the request is cancelled.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                // Each new page resets the height to WRAP_CONTENT, replacing any height set by
                // setWebviewAdaptation.
                ViewGroup.LayoutParams params = mWebView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度适应
                mWebView.setLayoutParams(params);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Cookies set by the page are split on ';', trimmed and stored one by one under
                // the URL's host, so OkHttp requests can reuse them.
                if (!isGoBack) {

                    //H5的cookies值保存，待h5加载地址
                    String cookies = CookieManager.getInstance().getCookie(url);
                    //主流平台以;分隔cookies的键值对
                    if(!TextUtils.isEmpty(cookies)){
                        String[] cookiesArr = cookies.split(";");
                        PersistentCookieStore cookieStore = new PersistentCookieStore(ActivityManager.getInstance().getApplication());
                        for (int i =0, len = cookiesArr.length; i < len; i++){
                            cookiesArr[i] = cookiesArr[i].trim();
                            //Java版本cookies设置
                            cookieStore.add(CommonUtil.getHost(url), OkHttp.cookieBuild(url, cookiesArr[i]));
                        }
                    }
                }
                isGoBack = false;
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible with the current value until progress reaches 100, then
                // hides.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The page's own title is shown only when the intent supplied none.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitleText.setText(title);
                }
            }

        });
    }

    /**
     * If the given package is installed the page closes after 3 seconds, unless mall mode is on;
     * otherwise a dialog offers cancel buttons that close the page and a confirm button that loads
     * a fixed URL in the WebView.
     */
    private void closePay() {
        if (XDevicesUtil.isInstall(mContext, "com.tencent.mm")) {
            new CountDownTimer(3000, 3000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {

                    if(!isFinishing() && !isMall){
                        finish();
                    }
                }
            }.start();
        } else {
            mMainDialog.setCancelIsGone(true);
            mMainDialog.setTipText(getString(XResourceUtil.getStringId(this, "please_install_wechat_sp")));
            mMainDialog.setCancelText("取消支付");
            mMainDialog.setOtherText("取消支付");
            mMainDialog.setConfirmText("联系客服");
            // This resource text replaces the literal confirm text set on the line above.
            mMainDialog.setConfirmText(getString(XResourceUtil.getStringId(this,"sp_btn_assign")));
            mMainDialog.setOnCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainDialog.dismiss();
                    finish();
                }
            });
            mMainDialog.setOnOtherListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainDialog.dismiss();
                    finish();
                }
            });
            mMainDialog.setOnConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainDialog.dismiss();
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            String confirmUrl = Base64Util.decode("aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk","");
                            mWebView.loadUrl(confirmUrl);
                        }
                    });
                }
            });
            mMainDialog.setCancelable(true);
            mMainDialog.show();
        }
    }

    /**
     * Matches "platformapi/startapp" on any API level; above API 23 the two parts may also appear
     * apart, so "platformapi?x=startapp" returns true only there.
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && url.contains("platformapi") && url.contains("startapp")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * XOR flips the hide-navigation, fullscreen and sticky-immersive flags together, so calling it
     * twice restores the original state; the log only reports whether the sticky bit was already
     * set.
     */
    public void toggleHideyBar() {
        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.e("TAG", "Turning immersive mode mode off. ");
        } else {
            Log.e("TAG", "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Immersive mode.
        // Note that this flag doesn't do anything by itself, it only augments the behavior
        // of HIDE_NAVIGATION and FLAG_FULLSCREEN. All three flags are toggled together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }


        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void loadViewLayout() {
        // Layout is chosen by resource name, and findViewById expects the view names defined in
        // it.
        setContentView(XResourceUtil.getLayoutId(this,"sp_webview_common"));
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; every back press, including one from a "back_page"
        // broadcast, then reports code 404 with a fixed message to the shared listener.
        super.onBackPressed();
        if(mWebViewListener != null){
            mWebViewListener.onFinish(404, "必须行实名身份认证，才能正常登录游戏。");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String firstUrl = Base64Util.decode("aHR0cHM6Ly9tY2xpZW50LmFsaXBheS5jb20v","");
        String secondUrl = Base64Util.decode("aHR0cHM6Ly9hLmFwcC5xcS5jb20vby9zaW1wbGUuanNwP3BrZ25hbWU9Y29tLnRlbmNlbnQubW0jb3BlbmVk","");
        String url = mWebView.getUrl();
        // On these two fixed pages the back key skips page history and goes to the default
        // handling.
        if (!TextUtils.isEmpty(url) && (url.startsWith(firstUrl) || url.contains(secondUrl))) {
            return super.onKeyDown(keyCode, event);
        }
        // Any back press with history available steps back in the WebView and marks the navigation
        // so cookie capture is skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            isGoBack = true;
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //屏幕方向控制
    private OrientationEventListener mOrientationListener;

    /**
     * Starts as portrait so the first portrait reading does not fire a change.
     */
    private boolean mScreenPortrait = true;
    private boolean mCurrentOrient = false;


    private final void startOrientationChangeListener() {
        mOrientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int rotation) {
                // Portrait covers 0–45, 135–225 and 315 or more; landscape covers the gaps; -1
                // (device lying flat) matches neither, and a change fires only when the category
                // differs, so 90 then 100 fires once.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315)
                        || ((rotation >= 135) && (rotation <= 225))) {
                    mCurrentOrient = true;
                    if (mCurrentOrient != mScreenPortrait) {
                        mScreenPortrait = mCurrentOrient;
                        onScreenOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Log.d(TAG, "Screen orientation changed from Landscape to Portrait!");
                    }
                } else if (((rotation > 45) && (rotation < 135))
                        || ((rotation > 225) && (rotation < 315))) {
                    mCurrentOrient = false;
                    if (mCurrentOrient != mScreenPortrait) {
                        mScreenPortrait = mCurrentOrient;
                        onScreenOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Log.d(TAG, "Screen orientation changed from Portrait to Landscape!");
                    }
                }
            }
        };
        mOrientationListener.enable();
    }


    /**
     * Receives ActivityInfo.SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE each time
     * the detected category flips.
     */
    abstract protected void onScreenOrientationChanged(int orient);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is cleared after unregistering so a second call does not unregister it
        // again.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        mOrientationListener.disable();
        // Removes this page from ActivityUtils' tracked activities under the fixed key
        // "SPWebviewActivity".
        ActivityUtils.getInstance().delActivity("SPWebviewActivity",false);
    }

    private static boolean isJsFunctionName(String name) {
        // Accepts dotted identifiers such as window.cb or $a.b_1 and rejects anything with
        // brackets, spaces or quotes, such as cb() or a;b.
        return name != null
                && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    /**
     * Returns true once the external intent starts, closing the page 7 seconds later unless in
     * mall mode; returns false with a toast when no app can handle the URL.
     */
    private boolean startAliPay(String url) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(it);
            if(!isMall){
                new CountDownTimer(7000, 7000){

                    @Override
                    public void onTick(long arg0) {

                    }

                    @Override
                    public void onFinish() {

                        if(!isFinishing() && !isMall){
                            finish();
                        }

                    }

                }.start();
            }
            return true;

        } catch (Exception e) {

            ToastUtils.toastShort(this, "请先安装支付宝");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed first so it is not left attached to a finishing window.
        if (mMainDialog.isShowing()) {
            mMainDialog.dismiss();
        }
        mWebView.closeDialog();
        // Leaving the page, for example to an external payment app, closes it unless in mall mode
        // or while the user is picking a file.
        if(!isMall && !mWebView.isChoosingFile()) {
            finish();
        }


    }

    /**
     * Does nothing by default; subclasses override it to react to "change_orientation" broadcasts.
     */
    public  void changeOrientation(){};


}
