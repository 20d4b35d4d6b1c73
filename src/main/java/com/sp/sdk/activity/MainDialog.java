/*
 * Builds a dialog from a theme, a layout and view ids looked up by resource name, then lets
 * callers fill the title, tip, image and three button labels. Each button starts with a listener
 * that only dismisses the dialog. The setOn…Listener methods replace that listener, so afterwards
 * the dialog stays open unless the new listener dismisses it. The title and image setters also
 * make those views visible.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 通用提示框：标题、提示、图片，取消/其他/确认三个按钮
 */
public class MainDialog extends Dialog {

    private TextView titleView;
    private TextView tipView;
    private ImageView imageView;
    private Button cancelButton;
    private Button otherButton;
    private Button confirmButton;

    public MainDialog(Context context) {
        // Theme, layout and view ids are looked up by the string names given here, so these must
        // match the app's resource names.
        super(context, XResourceUtil.getStyleId(context, "sp_dlg_theme"));
        setContentView(XResourceUtil.getLayoutId(context, "sp_dialog_main"));
        titleView = (TextView) findViewById(XResourceUtil.getId(context, "sp_dlg_title"));
        tipView = (TextView) findViewById(XResourceUtil.getId(context, "sp_dlg_tip"));
        imageView = (ImageView) findViewById(XResourceUtil.getId(context, "sp_dlg_image"));
        cancelButton = (Button) findViewById(XResourceUtil.getId(context, "sp_dlg_cancel"));
        otherButton = (Button) findViewById(XResourceUtil.getId(context, "sp_dlg_other"));
        confirmButton = (Button) findViewById(XResourceUtil.getId(context, "sp_dlg_confirm"));
        // One shared listener that only dismisses; all three buttons use it until a setter
        // replaces it.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cancelButton.setOnClickListener(dismiss);
        otherButton.setOnClickListener(dismiss);
        confirmButton.setOnClickListener(dismiss);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOtherText(String text) {
        otherButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelIsGone(boolean isGone) {
        // true hides the button with GONE so it takes no space, and false shows it again; the
        // confirm button has no such setter.
        cancelButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

    public void setOtherIsGone(boolean isGone) {
        otherButton.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        // Replaces the default dismiss listener, so the new listener must call dismiss itself to
        // close the dialog.
        cancelButton.setOnClickListener(listener);
    }

    public void setOnOtherListener(View.OnClickListener listener) {
        otherButton.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
