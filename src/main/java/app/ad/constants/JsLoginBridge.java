/*
 * Bridges login and account requests from an in-app web page to the platform's backend, and
 * broadcasts each outcome back to the page. Each public request method reads its arguments from a
 * JSONObject, builds signed form data through ParamsGenerate and posts it with OkHttp. The
 * response is handled in a callback that stores the raw reply in resultStr and ends in an
 * ACTION_JS_CALLBACK_RESULT broadcast, optionally followed by a CustomEventCallback or
 * NativeCallback call. Phone-captcha login then runs a chain of checks: real-name check, then
 * anti-addiction (checkAntiAddiction), then device check (checkDeviceAndLogin), then onUserLogin,
 * then onLoginSuccess. The fields methodName, resultStr, isCodeLogin and loginView are shared
 * across calls, so each request overwrites the previous request's values.
 */
package app.ad.constants;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ActivityManager;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.TimeUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.AlertDialog;
import com.sp.sdk.view.SPLogin;
import com.sp.sdk.view.SetPswDialog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity for its whole life and uses it as the Context for preferences, dialogs,
 * string resources and broadcasts. Several request methods write into the instance fields below,
 * so the fields always reflect the most recently started request.
 */
public class JsLoginBridge {

    /**
     * Context for every preference read or write, dialog, toast and sendBroadcast call, and the
     * source of the package name that scopes each broadcast.
     */
    private Activity activity;
    /**
     * Raw server reply, or a synthesized JSON error, of the latest request; each result broadcast
     * sends it as the "resultStr" extra.
     */
    private String resultStr;
    /**
     * The "method_name" value from the page's latest request; it is echoed back in broadcasts, and
     * the value "Native" also triggers CustomEventCallback notifications.
     */
    private String methodName;
    /**
     * Set by onUserLogin and read (then reset to false) by onLoginSuccess during phone login to
     * decide whether a password is stored with the account.
     */
    private boolean isCodeLogin;
    /**
     * Login dialog passed in by loginWithPhoneView; checkDeviceAndLogin dismisses it before
     * showing the set-password dialog.
     */
    private SPLogin loginView;


    public JsLoginBridge(Activity activity) {
        this.activity = activity;
    }


    /**
     * The preference keyed by the username is the boolean flag that changePassword sets to true
     * after a successful password change. If the device is registered or that flag is set, login
     * completes at once with an empty password, so onUserLogin falls back to the device-derived
     * password. Otherwise the set-password dialog takes over and receives the callback; this class
     * sends no result itself on that branch.
     */
    private void checkDeviceAndLogin(final LoginUserInfo userInfo, final CustomEventCallback callback) {
        boolean isTipDevice = XPreferenceUtil.getPreference(activity, userInfo.getUser().getUsername(), false);
        if (userInfo.isRegisterDevice() || isTipDevice) {
            onUserLogin(userInfo, false, "", callback);
        } else {
            // The dismiss is guarded because loginView is only set through loginWithPhoneView and
            // may be null or already closed.
            if (loginView != null && loginView.isShowing()) {
                loginView.dismiss();
            }
            showSetPasswordDialog(userInfo, callback);
        }
    }

    /**
     * Called from network callbacks, so the toast and the AccSecurityDialog are posted to the UI
     * thread. The login flow stops here: no broadcast and no callback result are sent.
     */
    private void showRealNameRequired() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.clientToastShort(activity, "必须实名认证，才能正常登录游戏！");
                AccSecurityDialog authDialog = new AccSecurityDialog(activity, false);
                authDialog.show();
            }
        });
    }

    /**
     * Runs after a successful phone-captcha login. If adultVerifySkip is -1 or the mock flag is
     * set, it goes straight to the device check. Otherwise it asks MasterAPI for the certification
     * result and branches on the returned code.
     */
    private void checkAntiAddiction(final LoginUserInfo userInfo, final CustomEventCallback callback) {
        final ConfigInfo configInfo = MasterAPI.getInstance().getConfigInfo();
        if (configInfo.getAdultVerifySkip() == -1 || configInfo.getAntiAddictionReportMock()) {
            Log.d(ApiPaths.logTag, "未开启防沉迷");
            checkDeviceAndLogin(userInfo, callback);
        } else {
            MasterAPI.getInstance().getCertificationInfo(new CertificationInfoCallback() {
                @Override
                public void onResult(int code, int age, String message) {
                    // Code 9 asks for real-name verification, code 10 goes through the time check
                    // below, and code 11 continues the login. Any other code does nothing further,
                    // so neither a broadcast nor a callback result follows.
                    switch (code) {
                        case 9:
                            showRealNameRequired();
                            break;
                        case 10:
                            boolean isTimeCheck = false;
                            // With antiAddiction equal to 1, the time window comes from config,
                            // and an empty start or end is replaced by "21:00" or "20:00"
                            // respectively. Otherwise the result depends on the holiday flag: when
                            // getIsHoliday() returns 0, isTimeCheck is always true and the login
                            // is blocked.
                            if (configInfo.getAntiAddiction() == 1) {
                                isTimeCheck = TimeUtils.isCurrentInTimeScope(
                                        TextUtils.isEmpty(configInfo.getLoginVerifyStart()) ? "21:00" : configInfo.getLoginVerifyStart()
                                        , TextUtils.isEmpty(configInfo.getLoginVerifyEnd()) ? "20:00" : configInfo.getLoginVerifyEnd());
                            } else {
                                // Only a non-zero holiday flag combined with a current time
                                // outside the scope returned by isCurrentInTimeScope("21:00",
                                // "20:00") lets a minor continue; every other combination sets
                                // isTimeCheck to true.
                                if (MasterAPI.getInstance().getIsHoliday() != 0 && !TimeUtils.isCurrentInTimeScope("21:00", "20:00")) {
                                    isTimeCheck = false;
                                } else {
                                    isTimeCheck = true;
                                }
                            }
                            // When isTimeCheck is true, the limit dialog is shown and the break
                            // ends the flow without a result. When it is false, the missing break
                            // lets case 10 fall through into case 11 and continue the login.
                            if (isTimeCheck) {
                                //需要弹出提示框
                                showMinorTimeLimitDialog();
                                break;
                            }
                            // 不在限制时段内，继续登录流程
                        case 11:
                            checkDeviceAndLogin(userInfo, callback);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    /**
     * Builds an event like {"username":…,"isOk":true,"type":"quickRegister"} and pushes it through
     * MasterAPI as "ad_register". Any exception is only printed, so a failed report never
     * interrupts registration.
     */
    public void reportRegisterAd(String adType, String userName, boolean isSuccess) {
        JSONObject adEvent = new JSONObject();
        try {
            adEvent.put("username", userName);
            adEvent.put("isOk", isSuccess);
            adEvent.put("type", adType);
            MasterAPI.getInstance().ADPush("ad_register", adEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*注册和登录成功的回调*/
    private void onLoginSuccess(final LoginResult loginResult, final String password, final CustomEventCallback callback) {
        // During phone login, a code-based login (isCodeLogin true) stores the account with an
        // empty password, while other phone logins store the given password. The flag is reset so
        // the next login starts clean. All other login states always store the password.
        if (MasterAPI.getInstance().loginState == MasterAPI.PHONE_LOGIN) {
            if (!isCodeLogin) {
                CommonUtil.saveLoginAccount(activity, loginResult.getUsername(), password + "", "cslogin");
            } else {
                CommonUtil.saveLoginAccount(activity, loginResult.getUsername(), "", "cslogin");
            }
            isCodeLogin = false;
        } else {
            CommonUtil.saveLoginAccount(activity, loginResult.getUsername(), password, "cslogin");
        }
        // Session data is persisted and onSuccess(1, …) is fired only when the host registered a
        // login callback. Without one, the account is still saved and the page still gets its
        // broadcast.
        SPCallback<LoginResult> loginCallback = MasterAPI.getInstance().getLoginCallback();
        if (loginCallback != null) {
            MasterAPI.getInstance().isRealAuth = true;
            String sessionId = loginResult.getSessionId();
            String token = loginResult.getToken();
            long timestamp = loginResult.getTimestamp();
            loginResult.setSessionId(sessionId);
            loginResult.setUsername(loginResult.getUsername());
            MasterAPI.getInstance().setUserName(loginResult.getUsername());
            // sessionId, token, timestamp (as a string) and the whole LoginResult as Gson JSON go
            // into preferences under fixed keys, which later code can read back.
            XPreferenceUtil.savePreference(activity, "sessionId", sessionId);
            XPreferenceUtil.savePreference(activity, "token", token);
            XPreferenceUtil.savePreference(activity, "timestamp", timestamp + "");
            XPreferenceUtil.savePreference(activity, "loginInfo", new Gson().toJson(loginResult));
            loginCallback.onSuccess(1, loginResult);
        }
        // Re-reads the account that was just saved and marks its type as "1" before saving it
        // again under "cslogin".
        Account account = CommonUtil.getLoginAccount(loginResult.getUsername());
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }
        reportTeaAgent(loginResult.getUsername());
        // Broadcasts the result to this app only: setPackage limits delivery to receivers in the
        // same package. The extras carry the "h5_result" type, the page's method name and the raw
        // server reply.
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        activity.sendBroadcast(intent);
        // Only requests whose method name is "Native" also get the numeric event 1002 on the
        // CustomEventCallback.
        if ("Native".equals(methodName)) {
            callback.onResult(1002, "手机号登录");
        }
    }


    /*注册成功的回调*/
    private void onRegisterSuccess(boolean isQuick, String username, String psw, final CustomEventCallback callback) {
        // Saves the new account with its plain password under "csregister", then re-reads it,
        // marks its type as "1" and saves it again under "cslogin", as a login does.
        CommonUtil.saveLoginAccount(activity, username, psw, "csregister");
        Account account = CommonUtil.getLoginAccount(username);
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.setPackage(activity.getPackageName());
        // register() passes isQuick=false, so its broadcast uses type "h5_result_register" and
        // also carries the username extra.
        intent.putExtra("type", isQuick ? "h5_result" : "h5_result_register");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        intent.putExtra("username", username);
        activity.sendBroadcast(intent);
        if ("Native".equals(methodName)) {
            callback.onResult(1001, "快速注册");
        }
    }


    //发送错误码
    private void sendErrorResult(String errorMsg, final CustomEventCallback callback) {
        // A null message becomes "" so the startsWith checks below cannot throw.
        if (errorMsg == null) {
            errorMsg = "";
        }
        try {
            // A message starting with "{" is taken to be a server JSON reply and is forwarded
            // unchanged. Anything else is wrapped, so "timeout" becomes
            // {"status":-1,"msg":"timeout"}.
            if (errorMsg.startsWith("{")) {
                resultStr = errorMsg;
            } else {
                JSONObject error = new JSONObject();
                error.put("status", -1);
                error.put("msg", errorMsg);
                resultStr = error.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        activity.sendBroadcast(intent);
        // For "Native" requests, the callback receives code -1 and text of the form msg[错误码:
        // status]. A server reply {"status":3,"msg":"bad"} yields "bad[错误码: 3]", plain "timeout"
        // yields "timeout[错误码: -1]", and unparsable JSON yields "操作失败[错误码: -1]".
        if ("Native".equals(methodName)) {
            String msg;
            int status;
            if (errorMsg.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(errorMsg);
                    msg = json.optString("msg");
                    status = json.optInt("status");
                } catch (JSONException e) {
                    msg = "操作失败";
                    status = -1;
                }
            } else {
                status = -1;
                msg = errorMsg;
            }
            callback.onResult(-1, msg + "[错误码: " + status + "]");
        }
    }

    private void showMinorTimeLimitDialog() {
        // Shows the minor play-time notice; its only button just closes the dialog, so the login
        // attempt ends here with no broadcast or callback result.
        new AlertDialog.Builder(activity).title("提示")
                .content("未成年人账号仅可在周五、周六、周日和法定节假日的20:00-21:00登录游戏。", 17)
                .positiveText("确定")
                .onPositive(new AlertDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(AlertDialog dialog, AlertDialog.DialogAction dialogAction) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * SetPswDialog receives the user info and the callback, and any continuation of the login
     * happens through it. The dismiss listener is empty, so closing the dialog triggers nothing in
     * this class.
     */
    private void showSetPasswordDialog(final LoginUserInfo userInfo, final CustomEventCallback callback) {
        SetPswDialog pswDialog = new SetPswDialog(activity, userInfo, callback);
        pswDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        pswDialog.show();
    }


    /**
     * Copies the fields the login callback needs from the server's LoginUserInfo. realAuth is true
     * exactly when the user's id card string is non-empty, and the token comes from the nested
     * user while sessionId comes from the outer object.
     */
    private LoginResult buildLoginResult(LoginUserInfo userInfo) {
        LoginResult loginResult = new LoginResult();
        loginResult.setStatus(userInfo.getStatus());
        loginResult.setUsername(userInfo.getUser().getUsername());
        loginResult.setRealAuth(!TextUtils.isEmpty(userInfo.getUser().getIdCard()));
        loginResult.setSessionId(userInfo.getSessionId());
        loginResult.setToken(userInfo.getUser().getToken());
        loginResult.setMsg(userInfo.getMsg());
        loginResult.setTimestamp(userInfo.getTimestamp());
        return loginResult;
    }


    /**
     * A local methodName shadows the field, so listing accounts leaves the shared request state
     * untouched. Each non-deleted account is serialized with Gson and re-parsed into a JSONObject.
     * An empty list broadcasts "[]", and a JSONException stops the loop but still broadcasts the
     * accounts added so far.
     */
    public void listAccounts(JSONObject jsonObject) {
        String methodName = jsonObject.optString("method_name");
        List<Account> allAccounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if (allAccounts.size() > 0) {
                for (Account account : allAccounts) {
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(account);
                    jsonArray.put(new JSONObject(jsonStr));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", jsonArray.toString());
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }


    /**
     * The same listing as listAccounts, run after deleting the named account, so the broadcast
     * list no longer contains it. A missing "username" key gives optString's empty string, which
     * is passed to deleteLoginAccount unchanged.
     */
    public void deleteAccountAndList(JSONObject jsonObject) {
        String methodName = jsonObject.optString("method_name");
        String username = jsonObject.optString("username");
        /*1.先删除该用户*/
        CommonUtil.deleteLoginAccount(username);
        /*2.列出用户*/
        List<Account> allAccounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if (allAccounts.size() > 0) {
                for (Account account : allAccounts) {
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(account);
                    jsonArray.put(new JSONObject(jsonStr));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", jsonArray.toString());
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }


    public void register(final JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback callback) {
        /*组装发送数据*/
        final String username = jsonObject.optString("username");
        // The page's username and password go into ParamsGenerate, which getHttpParams then
        // serializes for the "/register" path. The result travels as the single form field "data"
        // to the URL built from ApiPaths.hostPrefix.
        final String password = jsonObject.optString("password");
        methodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        String params = paramsGenerate.getHttpParams("/register", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                // Status 0 counts as success. Any other status, or an unparsable body, goes
                // through sendErrorResult; either way the ad event is then reported with the
                // outcome.
                boolean isSuccess = false;
                try {
                    resultStr = result;
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("status") == 0) {
                        isSuccess = true;
                        onRegisterSuccess(false, username, password, callback);
                    } else {
                        sendErrorResult(result, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorResult(e.getMessage(), callback);
                }
                reportRegisterAd("quickRegister", username, isSuccess);
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure reports only the error; unlike the onSuccess path, no
                // ad_register event is sent.
                e.printStackTrace();
                sendErrorResult(e.getMessage(), callback);
            }
        });
    }


    /**
     * Password login goes straight to onLoginSuccess after the real-name check. It skips the
     * anti-addiction and device checks that the captcha login runs and does not set
     * MasterAPI.loginState.
     */
    public void loginWithPassword(JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback callback) {
        final String username = jsonObject.optString("username");
        String password = jsonObject.optString("password");
        if (TextUtils.isEmpty(password)) {
            // An empty password is replaced by the device IMEI encrypted with AES under
            // ENCRYPT_KEY and this fixed 16-character IV. This is the same value onUserLogin
            // derives, so accounts stored from device-based logins can sign in again without a
            // typed password.
            final String iv = "1234567890123456";
            final String key = ParamsGenerate.ENCRYPT_KEY;
            //用本地的imei生成密文传输
            password = AESEncryptor.encrypt(key, iv, XDeviceManager.getInstance().getImei(activity));
        }

        final String psw = password;
        methodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        // Called before getHttpParams so that anything it adds to paramsGenerate is included in
        // the serialized data.
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);
        String params = paramsGenerate.getHttpParams("/login", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String result, LoginUserInfo loginUserInfo) {
                resultStr = result;
                if (loginUserInfo.getStatus() == 0) {
                    XPreferenceUtil.savePreference(ActivityManager.getInstance().getApplication(), "againRegister", true);
                    String newSocketHost = loginUserInfo.getUser().getWssHost();
                    String wssport = loginUserInfo.getUser().getWssPort();
                    if (!TextUtils.isEmpty(newSocketHost)) {
                        if (newSocketHost.startsWith("wss://")) {
                            ApiPaths.socketUrl = newSocketHost + ":" + wssport + ApiPaths.socketConnectPath;
                        } else {
                            ApiPaths.socketUrl = "wss://" + newSocketHost + ":" + wssport + ApiPaths.socketConnectPath;
                        }
                    }
                    LoginResult loginResult = buildLoginResult(loginUserInfo);
                    // When id-card verification is switched on (mIsIdcardVerify == 1) and the
                    // account has no id card, the login stops at the real-name prompt and sends no
                    // broadcast or callback result.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        //勾选开启了实名认证，且账号未通过实名认证
                        if (TextUtils.isEmpty(loginUserInfo.getUser().getIdCard())) {
                            showRealNameRequired();
                            return;
                        } else {
                            onLoginSuccess(loginResult, psw, callback);
                        }
                    } else {
                        onLoginSuccess(loginResult, psw, callback);
                    }
                } else {
                    // Statuses -1 and -5 replace the server text with a fixed "expired, re-enter
                    // password" message, which sendErrorResult wraps with status -1. Other
                    // failures forward the server JSON as is.
                    if (loginUserInfo.getStatus() == -1 || loginUserInfo.getStatus() == -5) {
                        sendErrorResult("账号信息已过期,请重新输入密码进行登陆", callback);
                    } else {
                        sendErrorResult(result, callback);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                sendErrorResult(e.getMessage(), callback);
                // An empty username makes reportTeaAgent do nothing, so this call never
                // broadcasts.
                reportTeaAgent("");
            }
        });
    }


    public void loginWithPhoneView(JSONObject jsonObject, ParamsGenerate paramsGenerate, SPLogin loginDialog, final CustomEventCallback callback) {
        // Remembers the login dialog so checkDeviceAndLogin can dismiss it later, then runs the
        // normal captcha login.
        loginView = loginDialog;
        loginWithPhoneCaptcha(jsonObject, paramsGenerate, callback);
    }

    public void onUserLogin(LoginUserInfo loginUserInfo, boolean isCodeLogin, String psw, final CustomEventCallback callback) {
        // Stores the flag for onLoginSuccess to read; checkDeviceAndLogin always passes false.
        this.isCodeLogin = isCodeLogin;
        // Rewrites ApiPaths.socketUrl the same way as loginWithPassword, so the socket host from
        // the latest login always wins.
        String newSocketHost = loginUserInfo.getUser().getWssHost();
        String wssport = loginUserInfo.getUser().getWssPort();
        if (!TextUtils.isEmpty(newSocketHost)) {
            if (newSocketHost.startsWith("wss://")) {
                ApiPaths.socketUrl = newSocketHost + ":" + wssport + ApiPaths.socketConnectPath;
            } else {
                ApiPaths.socketUrl = "wss://" + newSocketHost + ":" + wssport + ApiPaths.socketConnectPath;
            }

        }
        String idCard = loginUserInfo.getUser().getIdCard();
        // The returned account is not used.
        CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
        final LoginResult loginResult = buildLoginResult(loginUserInfo);
        final String iv = "1234567890123456";
        final String key = ParamsGenerate.ENCRYPT_KEY;
        // The device-derived password is computed on every call but is only used when psw is
        // empty, which is the case checkDeviceAndLogin always produces.
        final String password = AESEncryptor.encrypt(key, iv, XDeviceManager.getInstance().getImei(activity));
        // The id card and phone are persisted, and "iscodelogin" is reset to false, before the
        // login callback fires.
        XPreferenceUtil.savePreference(activity, "id_card", idCard);
        XPreferenceUtil.savePreference(activity, "phone", loginUserInfo.getUser().getPhone());
        XPreferenceUtil.savePreference(activity, "iscodelogin", false);
        if (!TextUtils.isEmpty(psw)) {
            onLoginSuccess(loginResult, psw, callback);
        } else {
            onLoginSuccess(loginResult, password, callback);
        }
    }

    public void loginWithPhoneCaptcha(final JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback callback) {
        final String username = jsonObject.optString("username");
        final String captcha = jsonObject.optString("captcha");
        methodName = jsonObject.optString("method_name");
        /*组装发送数据*/
        paramsGenerate.put("username", username);
        // Sends the page's username (a phone number) with the captcha and the raw device IMEI. The
        // loading text comes from the string resource "sp_login_loding".
        paramsGenerate.put("captcha", captcha);
        paramsGenerate.put("device_imei", XDeviceManager.getInstance().getImei(activity));
        MasterAPI.getInstance().checkAndProcessFirstInstall(paramsGenerate);
        String params = paramsGenerate.getHttpParams("/login/openid/!/type/cellphone", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback<LoginUserInfo>(activity.getString(XResourceUtil.getStringId(activity, "sp_login_loding"))) {
            @Override
            public void onSuccess(String result, LoginUserInfo loginUserInfo) {
                resultStr = result;
                if (loginUserInfo.getStatus() == 0) {
                    Log.d(ApiPaths.logTag, "手机号登录成功");
                    MasterAPI.getInstance().saveAgainRegister();
                    //手机号登录成功
                    MasterAPI.getInstance().eventUpRegister(result, loginUserInfo.getUser().getUsername());
                    // Setting PHONE_LOGIN here is what makes onLoginSuccess use the isCodeLogin
                    // branch for password storage later in this chain.
                    MasterAPI.getInstance().loginState = MasterAPI.PHONE_LOGIN;
                    String idCard = loginUserInfo.getUser().getIdCard();
                    // The built LoginResult is discarded; onUserLogin builds its own later.
                    buildLoginResult(loginUserInfo);
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        //开放了实名认证
                        if (TextUtils.isEmpty(idCard)) {
                            // Without an id card, the real-name prompt ends the flow; with one, or
                            // when verification is off, the anti-addiction check decides whether
                            // login continues.
                            showRealNameRequired();
                        } else {
                            //标识通过了 实名认证；
                            checkAntiAddiction(loginUserInfo, callback);
                        }
                    } else {
                        checkAntiAddiction(loginUserInfo, callback);
                    }
                } else {
                    // A non-zero status forwards the server JSON to the page as the error result.
                    sendErrorResult(result, callback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // The failure is shown as a toast as well as broadcast; reportTeaAgent("") has no
                // effect because the username is empty.
                ToastUtils.toastShort(activity, e.getMessage());
                sendErrorResult(e.getMessage(), callback);
                reportTeaAgent("");
            }
        });
    }

    public void sendLoginCaptcha(final JSONObject jsonObject, ParamsGenerate paramsGenerate, final CustomEventCallback callback) {
        final String username = jsonObject.optString("phone");
        methodName = jsonObject.optString("method_name");
        /*组装发送数据*/
        paramsGenerate.put("username", username);
        // The page's "phone" value is sent as "username" to the same endpoint as the captcha
        // login; send_captcha=1 requests a code instead of verifying one.
        paramsGenerate.put("send_captcha", 1);
        String params = paramsGenerate.getHttpParams("/login/openid/!/type/cellphone", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                Log.i("SPH5", "resultStr : " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // On status 0 the raw reply is broadcast directly, without going through
                    // resultStr, and "Native" requests also get event 1003.
                    if (object.optInt("status") == 0) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_JS_CALLBACK_RESULT");
                        intent.setPackage(activity.getPackageName());
                        intent.putExtra("type", "h5_result");
                        intent.putExtra("methodName", methodName);
                        intent.putExtra("resultStr", result);
                        activity.sendBroadcast(intent);
                        if ("Native".equals(methodName)) {
                            callback.onResult(1003, "verification_code");
                        }
                    } else {
                        sendErrorResult(result, callback);
                    }
                } catch (JSONException e) {
                    // An unparsable but non-empty body is passed to sendErrorResult, which wraps
                    // it as the msg of a {"status":-1} object unless it starts with "{"; an empty
                    // body falls back to the exception text.
                    if (!TextUtils.isEmpty(result)) {
                        sendErrorResult(result, callback);
                    } else {
                        sendErrorResult(e.getMessage(), callback);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                sendErrorResult(e.getMessage(), callback);
            }
        });
    }


    public void logout(JSONObject jsonObject) {
        // Logs out locally through MainController without a server request, then always broadcasts
        // {"status":0,"msg":"登出成功"}, or "{}" if building that JSON throws.
        methodName = jsonObject.optString("method_name");
        MainController.getInstance().logout();
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("status", 0);
            resultObj.put("msg", "登出成功");
            resultStr = resultObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            resultStr = "{}";
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_JS_CALLBACK_RESULT");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        activity.sendBroadcast(intent);
    }

    /**
     * The NativeCallback receives the raw reply before it is parsed, so it is notified whatever
     * the status. The broadcast likewise carries the raw reply for every status, but a network
     * failure only reaches the callback.
     */
    public void changePassword(JSONObject jsonObject, final NativeCallback callback) {
        final String oldPsw = jsonObject.optString("old_password");
        final String newPsw = jsonObject.optString("password");
        final String methodName = jsonObject.optString("method_name");
        final ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("password", newPsw);
        paramsGenerate.put("old_password", oldPsw);
        String params = paramsGenerate.getHttpParams("/user/center/edit_pass", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String result, Object data) {
                if (callback != null) {
                    callback.onResult(result);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.optInt("status");
                    if (status == 0) {
                        /*账号密码也要更改*/
                        Account account = CommonUtil.getLastLoginAccount();
                        // Sets the last account's username preference to true, the flag
                        // checkDeviceAndLogin treats as already prompted. It then clears the
                        // stored password so the next login needs the new one.
                        XPreferenceUtil.savePreference(activity, account.getUserName(), true);
                        account.setPassword("");
                        // After the change succeeds, the user is logged out on the UI thread to
                        // force a fresh login.
                        CommonUtil.saveLoginAccount(account);
                        //修改完成，重新登陆一次
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainController.getInstance().logout();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", result);
                activity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }


    /**
     * Each type maps to a fixed endpoint: 1 bind, 2 untie, 3 change. Any other type returns
     * immediately, so the callback is never called.
     */
    public void sendPhoneCaptcha(int type, JSONObject jsonObject, NativeCallback callback) {
        String path;
        switch (type) {
            case 1://bind
                path = "/user/phone/send_bind_captcha";
                break;
            case 2://untie
                path = "/user/phone/send_user_phone_captcha";
                break;
            case 3://change
                path = "/user/phone/send_new_phone_captcha";
                break;
            default:
                return;
        }
        postParams(path, jsonObject, callback);
    }

    /**
     * Forwards every key of the page's JSON unchanged to the captcha check endpoint.
     */
    public void checkPhoneCaptcha(JSONObject jsonObject, NativeCallback callback) {
        String path = "/user/phone/check_user_phone_captcha";
        postParams(path, jsonObject, callback);
    }

    /**
     * Type 1 binds and type 2 changes the phone. Other types return without calling the callback.
     */
    public void bindPhone(int type, JSONObject jsonObject, NativeCallback callback) {
        String path;
        switch (type) {
            case 1://bind
                path = "/user/phone/bind_cellphone";
                break;
            case 2://change
                path = "/user/phone/change_cellphone";
                break;
            default:
                return;
        }
        postParams(path, jsonObject, callback);
    }

    /**
     * Unlike the other requests, this reads nothing from the page: it posts a fresh ParamsGenerate
     * to the QR-code endpoint.
     */
    public void produceQrcode(final CustomEventCallback callback) {
        final ParamsGenerate generate = new ParamsGenerate(activity);
        MasterAPI.getInstance().checkAndProcessFirstInstall(generate);
        String params = generate.getHttpParams("/user/qrcode_auth/produce_qrcode", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = generate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                LogUtil.d(ApiPaths.logTag, data + "");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    // On status 0 the whole "data" object is handed to the callback as event 1004
                    // text; the three optString calls do not change it. If "data" is absent,
                    // optJSONObject returns null, the resulting exception is caught below, and no
                    // callback fires.
                    if (status == 0) {
                        MasterAPI.getInstance().saveAgainRegister();
                        JSONObject resultObj = jsonObject.optJSONObject("data");
                        resultObj.optString("qrcode_uid");
                        resultObj.optString("wss_host");
                        resultObj.optString("wss_port");
                        callback.onResult(1004, resultObj.toString());
                    } else {
                        // A non-zero status only shows the server message as a toast; the callback
                        // is not called and nothing is broadcast.
                        ToastUtils.toastShort(activity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                ToastUtils.toastShort(activity, e.getMessage());
            }
        });
    }


    //忘记密码接口
    public void resetPasswordByCode(JSONObject jsonObject, ParamsGenerate paramsGenerate, final NativeCallback nativeCallback) {
        // Uses the same "/user/center/get_pass" endpoint as recoverPassword with type "phone".
        // This variant also sends the code and new password, and step tells the server which stage
        // is being submitted.
        final String verifyCode = jsonObject.optString("code");
        final String newPsw = jsonObject.optString("password");
        final String phone = jsonObject.optString("username");
        final String methodName = jsonObject.optString("method_name");
        final String step = jsonObject.optString("step");
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", step);
        paramsGenerate.put("code", verifyCode);
        paramsGenerate.put("password", newPsw);
        paramsGenerate.put("username", phone);
        String params = paramsGenerate.getHttpParams("/user/center/get_pass", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                Log.i("SPH5", "resultStr : " + result);
                Log.i("SPH5", "data : " + data);
                // The callback and the broadcast both receive the raw reply without status
                // parsing; a network failure only reaches the callback.
                if (nativeCallback != null) {
                    nativeCallback.onResult(result);
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", result);
                activity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (nativeCallback != null) {
                    nativeCallback.onError(e.getMessage());
                }
            }
        });
    }

    public void updateCellphone(final JSONObject jsonObject, final NativeCallback callback) {
        // The page's binding_phone and binding_code are sent as "phone" and "captcha" alongside
        // the step value.
        final String binding_phone = jsonObject.optString("binding_phone");
        final String binding_code = jsonObject.optString("binding_code");
        final String step = jsonObject.optString("step");
        final String method_name = jsonObject.optString("method_name");
        final ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("phone", binding_phone);
        paramsGenerate.put("captcha", binding_code);
        paramsGenerate.put("step", step);
        String params = paramsGenerate.getHttpParams("/user/center/cellphone", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                if (callback != null) {
                    callback.onResult(result);
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", "h5_result");//h5传递的消息类型，非业务名称
                intent.putExtra("methodName", method_name);//h5传递的原生调用方法，非业务名称
                intent.putExtra("resultStr", result);
                activity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    public void certifyIdentity(JSONObject jsonObject, final NativeCallback callback) {
        //认证身份
        final String name = jsonObject.optString("bd_name");
        // The page's bd_name and bd_idcard become "name" and "id_card"; the reply is forwarded
        // unparsed to the callback and the page.
        final String idcard = jsonObject.optString("bd_idcard");
        final String methodName = jsonObject.optString("method_name");
        final ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("name", name);
        paramsGenerate.put("id_card", idcard);
        String params = paramsGenerate.getHttpParams("/user/center/certification", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback("认证中...") {
            @Override
            public void onSuccess(String result, Object data) {
                if (callback != null) {
                    callback.onResult(result);
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", result);
                activity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }


    //找回密码第一步或第二步使用
    public void recoverPassword(JSONObject jsonObject, final NativeCallback callback) {
        // optString never returns null, so a missing step is "" and matches neither branch. Step
        // "0" adds the captcha, while step "1" adds nothing beyond type, step and username.
        final String step = jsonObject.optString("step");
        final String methodName = jsonObject.optString("method_name");
        final ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", step);
        paramsGenerate.put("username", jsonObject.optString("username"));
        if (step.equals("0")) {
            final String captcha = jsonObject.optString("captcha");
            paramsGenerate.put("captcha", captcha);
        } else if (step.equals("1")) {

        }
        String params = paramsGenerate.getHttpParams("/user/center/get_pass", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        // Only the URL is logged, not the form data.
        Log.i("SPH5", "send_url : " + url);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                Log.i("SPH5", "resultStr : " + result);
                if (callback != null) {
                    callback.onResult(result);
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", result);
                activity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }


    /**
     * Broadcasts a "tea_agent" event on the same action only when MainSDK.getJrttType() returns 1
     * and a username is known. The empty usernames passed from failure paths therefore never
     * produce an event.
     */
    private void reportTeaAgent(String username) {
        if (MainSDK.getJrttType() == 1) {
            if (!TextUtils.isEmpty(username)) {
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", "tea_agent");
                intent.putExtra("username", username);
                activity.sendBroadcast(intent);
            }
        }
    }

    /**
     * Copies every key of the page's JSON into ParamsGenerate as a string. A JSONException stops
     * the copying, but the request is still sent with the keys copied so far.
     */
    public void postParams(String path, JSONObject jsonObject, final NativeCallback callback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        try {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                paramsGenerate.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = paramsGenerate.getHttpParams(path, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        postForCallback(url, httpParams, true, callback);
    }

    /**
     * Delivers the raw reply or the error text to the NativeCallback without parsing and without
     * any broadcast.
     */
    private void postForCallback(String url, OkHttpParams httpParams, boolean showLoading, final NativeCallback callback) {
        OkHttp.getInstance(activity).post(url, httpParams, showLoading, new OKHttpCallback() {
            @Override
            public void onSuccess(String result, Object data) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }


    /**
     * Sends only the new password to the same edit endpoint as changePassword, with no old
     * password. The callback is driven by the parsed status and msg.
     */
    public void updatePassword(JSONObject jsonObject, final SPCommonCallback callback) {
        final String psw = jsonObject.optString("password");
        final ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("password", psw);
        String params = paramsGenerate.getHttpParams("/user/center/edit_pass", 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", params);
        String url = paramsGenerate.getPrefixURL(ApiPaths.hostPrefix);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String result, Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    if (status == 0) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
                // This broadcast sets no methodName extra, so a receiver reading it gets null; the
                // raw reply is sent whatever the status.
                Intent intent = new Intent();
                intent.setAction("ACTION_JS_CALLBACK_RESULT");
                intent.setPackage(activity.getPackageName());
                intent.putExtra("type", "h5_result");
                intent.putExtra("resultStr", result);
                activity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }
}
