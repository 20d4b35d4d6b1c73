/*
 * Asks the user to set an account password and cannot be cancelled, so the user must either
 * confirm or skip. Confirming encrypts the input, points ApiPaths.sessionId at this login's
 * session and calls the bridge's updatePassword. Success or skipping both end in finishLogin,
 * which records the account before handing the login result to the bridge.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sp.sdk.core.callback.CustomEventCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.constants.ApiPaths;
import app.ad.constants.JsLoginBridge;

/**
 * 新设备上手机号登录后，提示为账号设置密码；设置或跳过后完成登录
 */
public class SetPswDialog extends Dialog {

    private final Activity activity;
    private final LoginUserInfo userInfo;
    /**
     * Receives the final login result through bridge.onUserLogin.
     */
    private final CustomEventCallback callback;
    private final JsLoginBridge bridge;
    private EditText pswInput;

    public SetPswDialog(Activity activity, LoginUserInfo userInfo, CustomEventCallback callback) {
        super(activity, XResourceUtil.getStyleId(activity, "sp_dlg_theme"));
        this.activity = activity;
        this.userInfo = userInfo;
        this.callback = callback;
        this.bridge = new JsLoginBridge(activity);
        setContentView(XResourceUtil.getLayoutId(activity, "sp_dialog_set_psw"));
        setCancelable(false);
        pswInput = (EditText) findViewById(XResourceUtil.getId(activity, "sp_dlg_set_psw_input"));
        findViewById(XResourceUtil.getId(activity, "sp_dlg_set_psw_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword();
            }
        });
        findViewById(XResourceUtil.getId(activity, "sp_dlg_set_psw_skip")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping completes the login as a code login with an empty password.
                finishLogin(true, "");
            }
        });
    }

    private void setPassword() {
        // Surrounding spaces are dropped before the empty check.
        String psw = pswInput.getText().toString().trim();
        if (TextUtils.isEmpty(psw)) {
            ToastUtils.toastShort(activity, "请输入密码");
            return;
        }
        final String encrypted = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", psw);
        // 修改密码接口需要本次登录的会话
        ApiPaths.sessionId = userInfo.getSessionId();
        try {
            JSONObject json = new JSONObject();
            json.put("password", encrypted);
            bridge.updatePassword(json, new SPCommonCallback() {
                @Override
                public void onSuccess(String msg) {
                    // Success passes on the same cipher that was sent, with isCodeLogin false.
                    finishLogin(false, encrypted);
                }

                @Override
                public void onError(String msg) {
                    // On failure the dialog stays open, so the user can retry or skip.
                    ToastUtils.toastShort(activity, TextUtils.isEmpty(msg) ? "设置密码失败" : msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 记下已提示过该账号，再完成登录
    private void finishLogin(boolean isCodeLogin, String psw) {
        // The preference key is the username itself with the value true, and it is stored before
        // the bridge completes the login.
        XPreferenceUtil.savePreference(activity, userInfo.getUser().getUsername(), true);
        // The dialog closes before onUserLogin runs, so the bridge's login flow starts with this
        // dialog already gone.
        dismiss();
        bridge.onUserLogin(userInfo, isCodeLogin, psw, callback);
    }
}
