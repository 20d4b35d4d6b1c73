/*
 * Connects the Cocos2d-x game's JavaScript side to the MianyouMgr and ComMgr SDK managers. A
 * lazily created singleton holds the context given to init, and both managers are pre-initialised
 * before either is initialised. Messages from the game arrive at the static handleGameEvent and
 * are routed by event type; sendMsgToGame goes the other way and emits on the game's eventCenter
 * on the GL thread. The Activity lifecycle, permission results, intents and key events are
 * forwarded to the managers.
 */
package com.torvelor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PlatFormMgr {
    private Context mContext=null;
    private static PlatFormMgr mInstance;
    /**
     * The instance is created on the first call, with no locking.
     */
    public static PlatFormMgr getInstance() {
        if (mInstance == null) {
            mInstance = new PlatFormMgr();
        }
        return mInstance;
    }
    public PlatFormMgr(){}
    /**
     * The order matters: both preInit calls come before either init call.
     */
    public void init(final Context context, Bundle savedInstanceState) {
        mContext = context;
        MianyouMgr.getInstance().preInit(context, savedInstanceState);
        ComMgr.getInstance().preInit(context);
        MianyouMgr.getInstance().init("");
        ComMgr.getInstance().init("");
    }

    /**
     * The event type is matched against the GameEventType values, an unknown type is ignored, and
     * the result is always the empty string; a null eventType throws.
     */
    public static String handleGameEvent(String eventType, String msg) {
    	System.out.println("收到游戏消息！！！！！！！！！！！！"+eventType);
    	System.out.println(eventType);
        String str = String.format(Locale.getDefault(), "eventType: %s, msg: %s", eventType, msg);
        System.out.println(str);
        if (eventType.equals(GameEventType.SDK_TYPE_MIANYOU.getValue())) {
            MianyouMgr.getInstance().handleGameEvent(msg);
        } else if (eventType.equals(GameEventType.SDK_TYPE_COM.getValue())) {
            ComMgr.getInstance().handleGameEvent(msg);
        }
        return "";
    }

    public void sendMsgToGame(final String eventType, final String msg) {
        ((AppActivity)mInstance.mContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String str = String.format(Locale.getDefault(), "eventType: %s, msg: %s", eventType, msg);
                System.out.println(str);
                // Both values are escaped into single-quoted JS strings, so a msg of it's gives
                // eventCenter.emit('x', 'it\'s'). A null value is formatted as the text null.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("eventCenter.emit('%s', '%s')", escapeJs(eventType), escapeJs(msg)));
            }
        });
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String s) {
        if (s == null) return null;
        // Backslashes are doubled first so the backslashes added before quotes and line breaks are
        // not doubled again: a'b becomes a\'b.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void onActivityResult(AppActivity context, int requestCode, int resultCode, Intent data) {
        MianyouMgr.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }
    public void onRequestPermissionsResult(AppActivity context, int requestCode, String[] permissions,
                                    int[] grantResults) {
        MianyouMgr.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        if (requestCode == 5896) {// ComMgr's storage prompt: finish or explain the held share/save
            // An empty grant array, as from a cancelled prompt, counts as denied.
            ComMgr.getInstance().startSharePicAfterPermission(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
    public void onResume(AppActivity activity) {
    	// ComMgr is told before MianyouMgr, in both onResume and onPause.
    	ComMgr.getInstance().enterFront();
    	MianyouMgr.getInstance().onResume(activity);
    }

    public void onPause(AppActivity activity) {
    	ComMgr.getInstance().enterBack();
    	MianyouMgr.getInstance().onPause(activity);
    }
    public void onNewIntent(AppActivity activity, Intent intent) {
        MianyouMgr.getInstance().onNewIntent(activity, intent);
    }
    public void onStart(AppActivity activity) {
        MianyouMgr.getInstance().onStart(activity);
    }
    public void onStop(AppActivity activity) {
        MianyouMgr.getInstance().onStop(activity);
    }
    public void onRestart(AppActivity activity) {
        MianyouMgr.getInstance().onRestart(activity);
    }
    public void onDestroy(AppActivity activity) {
        MianyouMgr.getInstance().onDestroy(activity);

    }
    public void exitGame(AppActivity context) {

    }
    public void onBackPressed(AppActivity activity) {
        MianyouMgr.getInstance().onBackPressed(activity);
    }
    public void dispatchKeyEvent(AppActivity activity, KeyEvent event) {
        MianyouMgr.getInstance().dispatchKeyEvent(activity, event);
    }
    /**
     * android9.0以上, 非主进程的webview使用独立的数据目录
     *
     * @param context
     */
    private static void checkWebviewProcess(Context context) {
        // Only a process whose name differs from the package name, that is, any process but the
        // main one, gets a WebView data-directory suffix, and Android requires it to be set before
        // the process first uses a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    private static String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The current process is found by matching its pid; if none matches, the result is null.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }


}
