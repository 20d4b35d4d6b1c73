/*
 * Shows a support URL and opens it in another app through an ACTION_VIEW intent. setServiceUrl
 * must be called before the open button is pressed, because the URL is null until then. Close only
 * dismisses.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

/**
 * 客服框：显示客服地址，可在浏览器中打开
 */
public class CustomerDialog extends Dialog {

    private TextView urlView;
    private String serviceUrl;

    public CustomerDialog(final Activity activity, boolean cancelable) {
        super(activity, XResourceUtil.getStyleId(activity, "sp_dlg_theme"));
        setContentView(XResourceUtil.getLayoutId(activity, "sp_dialog_customer"));
        setCancelable(cancelable);
        urlView = (TextView) findViewById(XResourceUtil.getId(activity, "sp_dlg_service_url"));
        findViewById(XResourceUtil.getId(activity, "sp_dlg_customer_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(XResourceUtil.getId(activity, "sp_dlg_customer_open")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uri.parse throws on a null URL, and startActivity throws when no app handles
                    // the link; both land in the catch, which only toasts and leaves the dialog
                    // open.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl)));
                    dismiss();
                } catch (Exception e) {
                    ToastUtils.toastShort(activity, "无法打开客服页面");
                }
            }
        });
    }

    /**
     * Sets both the visible text and the link the open button uses; call it on the UI thread.
     */
    public void setServiceUrl(String url) {
        this.serviceUrl = url;
        urlView.setText(url);
    }
}
