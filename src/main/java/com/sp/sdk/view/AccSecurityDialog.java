/*
 * Collects a name and an ID number, sends them through JsLoginBridge.certifyIdentity and reports
 * the outcome through CertificationCallback. Submit first checks the fields locally. The bridge's
 * JSON reply then either toasts and keeps the dialog open, or dismisses it and reports 1. The
 * callback can be set after construction, because it is read only when a button fires.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.constants.JsLoginBridge;

/**
 * 实名认证框：姓名 + 身份证号，认证成功回调 1，关闭回调 404
 */
public class AccSecurityDialog extends Dialog {

    /**
     * Kept for toasts and for building the bridge, separate from the dialog's themed context.
     */
    private final Activity activity;
    private EditText nameInput;
    private EditText idCardInput;
    private CertificationCallback certificationCallback;

    public AccSecurityDialog(Activity activity, boolean cancelable) {
        // The theme, layout and views are looked up by name, so the host app must include these
        // resources; a missing name yields id 0.
        super(activity, XResourceUtil.getStyleId(activity, "sp_dlg_theme"));
        this.activity = activity;
        setContentView(XResourceUtil.getLayoutId(activity, "sp_dialog_acc_security"));
        setCancelable(cancelable);
        nameInput = (EditText) findViewById(XResourceUtil.getId(activity, "sp_dlg_certify_name"));
        idCardInput = (EditText) findViewById(XResourceUtil.getId(activity, "sp_dlg_certify_idcard"));
        findViewById(XResourceUtil.getId(activity, "sp_dlg_certify_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certify();
            }
        });
        findViewById(XResourceUtil.getId(activity, "sp_dlg_certify_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (certificationCallback != null) {
                    // Only this button reports 404; dismissing by back or an outside touch, when
                    // cancelable, calls no callback.
                    certificationCallback.onResult(404, "认证结束");
                }
            }
        });
    }

    public void setCertificationCallback(CertificationCallback callback) {
        this.certificationCallback = callback;
    }

    private void certify() {
        String name = nameInput.getText().toString().trim();
        String idCard = idCardInput.getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only input is rejected here with a toast.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            ToastUtils.toastShort(activity, "请输入姓名和身份证号");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("method_name", "Native");
            json.put("bd_name", name);
            json.put("bd_idcard", idCard);
            new JsLoginBridge(activity).certifyIdentity(json, new NativeCallback() {
                @Override
                public void onResult(String result) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                    } catch (JSONException e) {
                        ToastUtils.toastShort(activity, "认证失败");
                        return;
                    }
                    String msg = object.optString("msg");
                    // Only status 0 succeeds; optInt reads a missing status as 0, so a reply
                    // without a status field is treated as success.
                    if (object.optInt("status") != 0) {
                        ToastUtils.toastShort(activity, TextUtils.isEmpty(msg) ? "认证失败" : msg);
                        return;
                    }
                    // On success the dialog closes before the callback receives 1 and the server's
                    // msg.
                    dismiss();
                    if (certificationCallback != null) {
                        certificationCallback.onResult(1, msg);
                    }
                }

                @Override
                public void onError(String msg) {
                    // Errors only toast; the dialog stays open and the callback is not called.
                    ToastUtils.toastShort(activity, "认证失败: " + msg);
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the request is only printed, so the user sees no
            // message.
            e.printStackTrace();
        }
    }
}
