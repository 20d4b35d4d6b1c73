/*
 * Methods exposed to JavaScript in a WebView; Android calls JavascriptInterface methods on a
 * background thread, not the UI thread. Most methods turn a page event into a broadcast with
 * action ACTION_JS_CALLBACK_RESULT and a type extra, leaving the work to a receiver. Account
 * operations arrive through wv_data as JSON whose numeric type selects a JsLoginBridge call. Other
 * methods read MasterAPI and ApiPaths state and return it as JSON, or answer through a dsbridge
 * CompletionHandler. refresh_token shares the static MasterAPI.mBoxUser with the rest of the SDK.
 */
package app.ad.constants;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.dsbridge.CompletionHandler;
import com.sp.sdk.entity.BoxUser;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AlertDialog;

import org.json.JSONObject;

/**
 * Js调用Java方法
 */
public class JsBridge {
    /**
     * No-op callback passed to the login-bridge calls that take one, so their results are not
     * acted on here.
     */
    CustomEventCallback emptyCallback = new CustomEventCallback() {

        @Override
        public void onResult(int status, String msg) {
        }
    };
    private ClipboardManager clipboardManager;
    /**
     * Used for broadcasts, toasts, preferences and system services; launch_box uses
     * MasterAPI.navigatorActivity instead.
     */
    private Activity activity;
    /**
     * Built once per bridge with the same activity; every account request from wv_data goes
     * through it.
     */
    private JsLoginBridge dataHandler;

    public JsBridge(Activity activity) {
        this.activity = activity;
        dataHandler = new JsLoginBridge(activity);
    }


    /**
     * @param referer
     * @see 微信的回调
     */
    @JavascriptInterface
    public void setReferer(String referer) {
        // The referer is saved to preferences before the broadcast, so a receiver can read it from
        // the extra or from the stored value.
        XPreferenceUtil.savePreference(activity, "referer", referer);
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "wx_referer");
        intent.putExtra("referer", referer);
        activity.sendBroadcast(intent);
    }

    /**
     * @param qqNum
     * @see 打开QQ
     */
    @JavascriptInterface
    public void startQQ(String qqNum) {
        try {
            // If no installed app handles the mqqwpa scheme, startActivity throws and the catch
            // shows a toast asking the user to check that QQ is installed.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.clientToastLong(activity, "请检查是否安装QQ");
        }
    }


    /**
     * 同步Cookies的回调
     *
     * @param inputType 回调类型
     */
    @JavascriptInterface
    public void syncCookies(int inputType) {
        // inputType is forwarded unchanged; what each value means is decided by the receiver.
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "syncCookies");
        intent.putExtra("inputType", inputType);
        activity.sendBroadcast(intent);
    }

    /**
     * Js调用上一个页面
     */
    @JavascriptInterface
    public void wv_back() {
        // Sends type back_page with no other extras.
        LogUtil.d(ApiPaths.logTag, "change_orientation：wv_back");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "back_page");
        activity.sendBroadcast(intent);
    }


    /**
     * JS 调用Android 关闭代充界面
     *
     * @param jsData
     */
    @JavascriptInterface
    public void wv_cancel_play(String jsData) {
        // The raw JS string is forwarded as msg without being parsed.
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "cancel_play");
        intent.putExtra("msg", jsData);
        activity.sendBroadcast(intent);
    }

    /**
     * @param arg
     * @param handler js注册的回调
     * @see JS 调用Android 切换横竖屏与回调JS
     */
    @JavascriptInterface
    public void wv_change_orientation(Object arg, CompletionHandler<String> handler) {
        //向js回传值
        handler.complete("回调给js");
        // The handler is completed with a fixed string before the broadcast, so JS gets its answer
        // whether or not the orientation change is carried out.
        LogUtil.d(ApiPaths.logTag, "change_orientation：CompletionHandler handler");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "change_orientation");
        activity.sendBroadcast(intent);
    }

    /**
     * JS 调用Android 复制到剪切板
     *
     * @param jsData
     */
    @JavascriptInterface
    public void wv_clipboard(String jsData) {
        // The toast appends the copied text itself, whereas copy shows only the message.
        ToastUtils.clientToastShort(activity, "已经复制在剪切板中了哦！" + jsData);
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(jsData);
    }

    /**
     * JS 调用Android 关闭页面
     */
    @JavascriptInterface
    public void wv_close() {
        // Two wv_close overloads exist: this one takes no arguments, and the other takes the
        // dsbridge argument and handler. Both send type close_page.
        LogUtil.d("close_page==close_page");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "close_page");
        activity.sendBroadcast(intent);
    }

    /**
     * @param arg
     * @param handler js注册的回调
     * @see JS 调用Android 关闭页面
     */
    @JavascriptInterface
    public void wv_close(Object arg, CompletionHandler<String> handler) {
        // arg and handler are not used; the broadcast is the same as in the no-argument overload.
        LogUtil.d("change_orientation close_page==close_page  msg");
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "close_page");
        activity.sendBroadcast(intent);
    }

    /**
     * 所有的JS回调接口
     *
     * @param responseData
     */
    @JavascriptInterface
    public void wv_data(String responseData) {
        try {
            // Malformed JSON throws here; the exception is only printed, so the page gets no
            // signal.
            JSONObject jsonObject = new JSONObject(responseData);
            // A missing type yields 0, which matches no case; 10 and values above 13 are ignored
            // as well.
            int code = jsonObject.optInt("type");
            // Built fresh on each call from the activity; only types 1, 2, 6, 8 and 11 use it.
            ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
            switch (code) {
                //类型 sendLoginCaptcha 请求登录短信验证码 1
                case 1:
                    dataHandler.sendLoginCaptcha(jsonObject, paramsGenerate, emptyCallback);
                    break;
                //类型 resetPasswordByCode 通过短信验证码修改密码 2
                case 2:
                    // The page's own JSON is changed before forwarding: type 2 sets step to "2"
                    // and type 13 sets it to "1", overwriting any step the page sent.
                    jsonObject.put("step", "2");
                    dataHandler.resetPasswordByCode(jsonObject, paramsGenerate, null);
                    break;
                //类型 changePassword 修改密码 3
                case 3:
                    dataHandler.changePassword(jsonObject, null);
                    break;
                //类型 changeCellphone  修改手机 4
                case 4:
                    dataHandler.updateCellphone(jsonObject, null);
                    break;
                //类型 certifyIdentity 认证身份 5
                case 5:
                    dataHandler.certifyIdentity(jsonObject, null);
                    break;
                //类型 loginWithPassword  使用密码登录6
                case 6:
                    dataHandler.loginWithPassword(jsonObject, paramsGenerate, emptyCallback);
                    break;
                //类型 listAccounts 展示账号列表7
                case 7:
                    dataHandler.listAccounts(jsonObject);
                    break;
                //类型 register 注册账号 8
                case 8:
                    dataHandler.register(jsonObject, paramsGenerate, emptyCallback);
                    break;
                case 9:
                    dataHandler.deleteAccountAndList(jsonObject);
                    break;
                case 11:
                    //类型 loginWithPhoneCaptcha  使用验证码登录11
                    dataHandler.loginWithPhoneCaptcha(jsonObject, paramsGenerate, emptyCallback);
                    break;
                case 12:
                    //类型 logout  手动注销账号12
                    dataHandler.logout(jsonObject);
                    break;
                case 13:
                    //类型 recoverPassword 恢复密码13
                    jsonObject.put("step", "1");
                    dataHandler.recoverPassword(jsonObject, null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 实名认证结果回调
     */
    @JavascriptInterface
    public void onVerifyResult(int status, String msg) {
        // status and msg from the verification page are forwarded untouched under type
        // idcard_verify.
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "idcard_verify");
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        activity.sendBroadcast(intent);
    }


    /**
     * For type "1", stores false under personalInfoKey and hands the raw JSON to the personal
     * callback if one is set. For type "2", writes the current role's nickname, account, avatar
     * and role ID to a text file. Other types do nothing.
     */
    @JavascriptInterface
    public void onJsClick(String data) {
        String type = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString returns "" for a missing type, so neither branch runs.
            type = jsonObject.optString("type");
            if (type.equals("1")) {
                XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(),
                        ApiPaths.personalInfoKey, false);
                if (MainController.getInstance().getPersonalCallback() != null) {
                    MainController.getInstance().getPersonalCallback().onResult(0, data);
                }
            } else if (type.equals("2")) {//保存文件
                Log.d(ApiPaths.logTag, "下载个人信息副本");
                // If getGameRoleData returns null, the resulting exception is caught below and no
                // file is written.
                String head = MasterAPI.getInstance().getGameRoleData().getFaceImage();
                String name = MasterAPI.getInstance().getUserName();
                String id = MasterAPI.getInstance().getGameRoleData().getRoleId();
                String info = "昵称：" + MasterAPI.getInstance().getGameRoleData().getNickName() + "\n" +
                        "账号：" + name + "\n" +
                        "头像:" + head + "\n" +
                        "角色ID：" + id;

                // The file is saved through the application context, not the bridge's activity.
                CommonUtil.saveTxtFile(ActivityManager.getInstance().getApplication(), info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void accLogout(String msg) {
        Toast.makeText(activity, "账号已注销，即将返回登录页", Toast.LENGTH_LONG).show();
        Log.e(ApiPaths.logTag, msg);
        // Logout and clearing of ApiPaths.sessionId happen only when a user name is present; the
        // logout listener is told with status 1 in either case.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getUserName())) {
            MasterAPI.getInstance().logout();
            ApiPaths.sessionId = "";
        }
        if (null != MainController.getInstance().getAccLogoutListener()) {
            MainController.getInstance().getAccLogoutListener().onResult(1, "账号注销");
        }
    }

    @JavascriptInterface
    public void copy(String msg) {
        // Unlike wv_clipboard, the toast leaves out the copied text.
        ToastUtils.clientToastShort(activity, "已经复制在剪切板中了哦！");
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(msg);
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Returns a JSON string with userName and sessionId. A null user name drops that key,
        // since JSONObject.put with null removes the mapping. Any exception returns null to JS.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", MasterAPI.getInstance().getUserName());
            jsonObject.put("sessionId", ApiPaths.sessionId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String getGameConfig() {
        try {
            // Result shape: gameId, serverId and a nested config object with the three protocol
            // URLs. Any exception, including a null game params or config info, makes the method
            // return null.
            JSONObject gameConfig = new JSONObject();
            gameConfig.put("gameId", MasterAPI.getInstance().getGameParams().getGameId());
            gameConfig.put("serverId", MasterAPI.getInstance().getGameParams().get_server());
            JSONObject config = new JSONObject();
            config.put("privacyProtocolUrl", MasterAPI.getInstance().getConfigInfo().getPrivacyProtocolUrl());
            config.put("userProtocolUrl", MasterAPI.getInstance().getConfigInfo().getUserProtocolUrl());
            config.put("childrenPrivacyProtocolUrl", MasterAPI.getInstance().getConfigInfo().getChildrenPrivacyProtocolUrl());
            gameConfig.put("config", config);
            return gameConfig.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public boolean isSupportH5() {
        // Passes MasterAPI's flag straight to JS.
        return MasterAPI.getInstance().isSupportH5();
    }

    /**
     * Deprecated camel-case name that calls launch_box with the same arguments.
     */
    @Deprecated
    @JavascriptInterface
    public void launchBox(Object arg, CompletionHandler handler) {
        launch_box(arg, handler);
    }

    @JavascriptInterface
    public void launch_box(Object arg, CompletionHandler handler) {
        // This local shadows the bridge's activity field, which is why the toast below names
        // JsBridge.this.activity explicitly. The download page, by contrast, is started from
        // MasterAPI.getActivity().
        final Activity activity = MasterAPI.getInstance().navigatorActivity;
        boolean boxInstalled = XCommUtil.isInstallBox(activity);
        // Without the box installed, opens ApiPaths.boxDownloadUrl through a browsable VIEW
        // intent. With it installed, asks first and, on yes, launches the com.sp.helper package.
        if (!boxInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(ApiPaths.boxDownloadUrl));
            MasterAPI.getInstance().getActivity().startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .content("是否打开盒子？")
                    .negativeText("否")
                    .positiveText("是")
                    .onPositive(new AlertDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(AlertDialog dialog, AlertDialog.DialogAction which) {
                            dialog.dismiss();
                            // Any exception while getting or starting the launch intent shows a
                            // box-not-installed toast instead.
                            try {
                                PackageManager packageManager = activity.getPackageManager();
                                Intent intent = packageManager.getLaunchIntentForPackage("com.sp.helper");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(JsBridge.this.activity, "没有安装盒子", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Deprecated camel-case name that calls refresh_token with the same arguments.
     */
    @Deprecated
    @JavascriptInterface
    public void refreshToken(Object arg, CompletionHandler handler) {
        refresh_token(arg, handler);
    }

    @JavascriptInterface
    public void refresh_token(Object arg, CompletionHandler handler) {
        LogUtil.d("  refreshToken");
        // With no cached box user, verifySession first exchanges the SP session for a BoxUser. On
        // success it stores the user in MasterAPI.mBoxUser and calls refresh_token again so the
        // refresh below runs; on failure JS receives null.
        if (MasterAPI.mBoxUser == null) {
            //首次用到盒子会话: 先用 SP 会话换取
            new SdkService().verifySession(new OKHttpCallback<BoxUser>() {
                @Override
                public void onSuccess(String result, BoxUser boxUser) {
                    MasterAPI.mBoxUser = boxUser;
                    refresh_token(arg, handler);
                }

                @Override
                public void onFailure(Exception e) {
                    handler.complete(null);
                }
            });
            // Returns here because the session exchange is asynchronous; the retry happens inside
            // its callback.
            return;
        }
        SdkService sdkService = new SdkService();
        // Sends the current access token to be refreshed; a new access_token from the response
        // replaces the stored one and is passed to JS.
        sdkService.refreshToken(MasterAPI.mBoxUser.getAccessToken(), new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // On request failure, or a response without access_token, JS still receives the
                // existing token, so once a BoxUser exists the page always gets a value.
                handler.complete(MasterAPI.mBoxUser.getAccessToken());
            }

            @Override
            public void onSuccess(String result, Object data) {
                try {
                    JSONObject json = new JSONObject(result);
                    String token = json.getString("access_token");
                    MasterAPI.mBoxUser.setAccessToken(token);
                    handler.complete(token);
                } catch (Exception exception) {
                    handler.complete(MasterAPI.mBoxUser.getAccessToken());
                    exception.printStackTrace();
                }
            }
        });
    }


}
