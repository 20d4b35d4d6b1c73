/*
 * WebView with JavaScript enabled that routes page calls to registered Java objects. Calls arrive
 * either directly through named interfaces, or through one bridge object that finds the method by
 * reflection and returns a JSON string holding a code and data. Methods that take a
 * CompletionHandler answer later by running a script that calls the page's stub once. It also
 * shows its own alert and confirm dialogs and runs the file chooser, keeping each pending answer
 * in a field until it is given, cancelled or replaced.
 */
package com.sp.sdk.dsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 带JS桥的WebView。页面可直接调用 window.命名空间.方法(参数);
 * 带 CompletionHandler 的方法经 window._dsbridge.call("命名空间.方法", '{"data":参数,"_dscbstub":"回调函数名"}') 调用,
 * 结果由 window.回调函数名(结果) 交回页面。
 */
public class DWebView extends WebView {
    public static final int FILE_CHOOSER_REQUEST = 51426;//选择结果经 MasterAPI.onActivityResult 以 file_select 广播转回
    private static final String BRIDGE_NAME = "_dsbridge";
    /**
     * Maps each namespace to its object; the empty key holds an object reachable only through the
     * bridge, by a method name without a dot.
     */
    private final Map<String, Object> mJavaScriptNamespaces = new HashMap<>();
    private AlertDialog mDialog;
    private JsResult mDialogResult;
    /**
     * Pending file chooser answer; it is non-null from the time the chooser opens until a result
     * or a cancellation is delivered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new JsCall(), BRIDGE_NAME);
        super.setWebChromeClient(new ChromeClient(null));
    }

    /**
     * 注册JS对象, namespace 为页面中的对象名
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) {
            return;
        }
        if (namespace == null) {
            namespace = "";
        }
        mJavaScriptNamespaces.put(namespace, object);
        if (!namespace.isEmpty()) {
            super.addJavascriptInterface(object, namespace);
        }
    }

    /**
     * 关闭页面弹出的 alert/confirm 对话框
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mDialogResult != null) {
            // Cancelling an unanswered result lets the page's blocked alert or confirm return.
            mDialogResult.cancel();
        }
        mDialog = null;
        mDialogResult = null;
    }

    /**
     * 文件选择进行中:选择页盖住了本页,结果还没交给页面
     */
    public boolean isChoosingFile() {
        return mFilePathCallback != null;
    }

    /**
     * 文件选择结果交给页面
     */
    public void onFileChosen(int resultCode, Intent data) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so the page gets exactly one answer and isChoosingFile turns false.
            mFilePathCallback = null;
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any client set from outside is wrapped, so alert, confirm and the file chooser stay
        // handled here while progress and title are forwarded.
        super.setWebChromeClient(new ChromeClient(client));
    }

    public class JsCall {
        @JavascriptInterface
        public String call(String method, String argStr) {
            return invoke(method, argStr);
        }
    }

    private String invoke(String method, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            String namespace = "";
            String name = method;
            int dot = method.lastIndexOf('.');
            // Splits at the last dot: ui.toast gives namespace ui and name toast, and a.b.c gives
            // a.b and c. With no dot, or a dot at index 0, the namespace is empty.
            if (dot > 0) {
                namespace = method.substring(0, dot);
                name = method.substring(dot + 1);
            }
            JSONObject args = TextUtils.isEmpty(argStr) ? new JSONObject() : new JSONObject(argStr);
            Object data = args.opt("data");
            final String callback = args.optString("_dscbstub");
            Object target = mJavaScriptNamespaces.get(namespace);
            Method m;
            // Code 0 is preset; the async branch returns just this, and the real result arrives
            // later through the stub.
            ret.put("code", 0);
            if (target == null) {
                ret.put("code", -1).put("data", "namespace not found: " + namespace);
            } else if ((m = findMethod(target, name, 2)) != null && m.getParameterTypes()[1] == CompletionHandler.class) {
                m.invoke(target, data, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        callJs(callback, retValue);
                    }
                });
            } else if ((m = findMethod(target, name, 1)) != null) {
                // JSONObject.wrap turns maps, collections and arrays into JSON, keeps strings and
                // numbers, and turns null into JSONObject.NULL.
                ret.put("data", JSONObject.wrap(m.invoke(target, convert(data, m.getParameterTypes()[0]))));
            } else if ((m = findMethod(target, name, 0)) != null) {
                ret.put("data", JSONObject.wrap(m.invoke(target)));
            } else {
                ret.put("code", -1).put("data", "method not found: " + method);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret.put("code", -1).put("data", String.valueOf(e.getCause() != null ? e.getCause() : e));
            } catch (Exception ignored) {
            }
        }
        return ret.toString();
    }

    private static Method findMethod(Object target, String name, int paramCount) {
        for (Method m : target.getClass().getMethods()) {
            // Only public methods carrying @JavascriptInterface can be called, inherited ones
            // included; among overloads with the same name and parameter count, the first one
            // getMethods lists wins.
            if (m.getName().equals(name) && m.getParameterTypes().length == paramCount
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Converts by parameter type: a number 7 becomes "7" for a String, while for an int 3.9
     * becomes 3 and "12" becomes 12. For a boolean, only "true" in any case gives true. For an
     * int, a non-numeric value throws, and invoke reports that as code -1.
     */
    private static Object convert(Object data, Class<?> type) {
        boolean empty = data == null || data == JSONObject.NULL;
        if (type == String.class) {
            return empty ? null : data.toString();
        } else if (type == int.class || type == Integer.class) {
            return data instanceof Number ? ((Number) data).intValue() : Integer.parseInt(String.valueOf(data));
        } else if (type == boolean.class || type == Boolean.class) {
            return data instanceof Boolean ? data : Boolean.parseBoolean(String.valueOf(data));
        }
        return empty ? null : data;
    }

    private void callJs(String callback, Object value) {
        // Only a plain identifier is accepted as the stub name, because it is pasted into the
        // script.
        if (TextUtils.isEmpty(callback) || !callback.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
            return;
        }
        // Strings are quoted and escaped and other values use their JSON text; for example stub cb
        // with "ok" gives window.cb&&window.cb("ok");delete window.cb; so the stub runs at most
        // once.
        String arg = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(JSONObject.wrap(value));
        final String script = "window." + callback + "&&window." + callback + "(" + arg + ");delete window." + callback + ";";
        // complete may be called from any thread, while evaluateJavascript must run on the view's
        // thread, so the call is posted.
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void showDialog(String message, final JsResult result, boolean confirm) {
        // Any earlier dialog is closed and its result cancelled before a new one takes its place.
        closeDialog();
        if (!(getContext() instanceof Activity) || ((Activity) getContext()).isFinishing()) {
            // Without a live activity no dialog can be shown, so the result is cancelled at once
            // and the page continues.
            result.cancel();
            return;
        }
        mDialogResult = result;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before answering so a later closeDialog does not cancel a result
                        // already given.
                        mDialogResult = null;
                        result.confirm();
                    }
                });
        if (confirm) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDialogResult = null;
                    result.cancel();
                }
            });
        }
        mDialog = builder.show();
    }

    private class ChromeClient extends WebChromeClient {
        private final WebChromeClient mClient;

        ChromeClient(WebChromeClient client) {
            mClient = client;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mClient != null) {
                mClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mClient != null) {
                mClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            showDialog(message, result, false);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            showDialog(message, result, true);
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            // The outside client may take over the chooser; when it returns true, that client owns
            // the callback.
            if (mClient != null && mClient.onShowFileChooser(webView, filePathCallback, params)) {
                return true;
            }
            if (mFilePathCallback != null) {
                // A still-pending earlier chooser gets a null answer so the page is not left
                // waiting.
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            try {
                ((Activity) getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                // If the chooser cannot be started, the callback is answered with null right away
                // and cleared.
                mFilePathCallback = null;
                filePathCallback.onReceiveValue(null);
            }
            return true;
        }
    }
}
