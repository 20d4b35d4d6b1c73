/*
 * Progress dialog in the sp_dlg_theme style: the constructor inflates sp_dialog_loading and shows
 * the given text, and setLoadingText replaces that text while the dialog stays up.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 加载/下载进度框
 */
public class MainLoadingDialog extends Dialog {

    private TextView loadingText;

    public MainLoadingDialog(Context context, String text) {
        super(context, XResourceUtil.getStyleId(context, "sp_dlg_theme"));
        setContentView(XResourceUtil.getLayoutId(context, "sp_dialog_loading"));
        loadingText = (TextView) findViewById(XResourceUtil.getId(context, "sp_dlg_loading_text"));
        loadingText.setText(text);
        // The back key cannot close it, so its owner must dismiss it.
        setCancelable(false);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
