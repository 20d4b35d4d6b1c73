/*
 * A themed two-button dialog built from a Builder. Titles and texts are copied into the views when
 * the dialog is made, while onPositive is read from the builder at each click. The title and the
 * negative button are made visible only when their text is set. Positive either calls the callback
 * or dismisses; negative always just dismisses.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 简单提示框，由 Builder 组装：标题、内容、确认/取消按钮
 */
public class AlertDialog extends Dialog {

    public enum DialogAction {
        POSITIVE, NEGATIVE
    }

    /**
     * Receives the dialog and which button was pressed, so one callback could serve both; this
     * class only ever sends POSITIVE.
     */
    public interface SingleButtonCallback {
        void onClick(AlertDialog dialog, DialogAction which);
    }

    private AlertDialog(final Builder builder) {
        super(builder.context, XResourceUtil.getStyleId(builder.context, "sp_dlg_theme"));
        Context context = builder.context;
        setContentView(XResourceUtil.getLayoutId(context, "sp_dialog_alert"));
        TextView titleView = (TextView) findViewById(XResourceUtil.getId(context, "sp_dlg_alert_title"));
        TextView contentView = (TextView) findViewById(XResourceUtil.getId(context, "sp_dlg_alert_content"));
        Button positiveButton = (Button) findViewById(XResourceUtil.getId(context, "sp_dlg_alert_positive"));
        Button negativeButton = (Button) findViewById(XResourceUtil.getId(context, "sp_dlg_alert_negative"));
        // A null title leaves the title view as the layout defines it; a set title also forces it
        // VISIBLE.
        if (builder.title != null) {
            titleView.setText(builder.title);
            titleView.setVisibility(View.VISIBLE);
        }
        // Content is set even when null, which clears any text the layout had.
        contentView.setText(builder.content);
        // 0, the default, or a negative value keeps the layout's size; the value is in sp.
        if (builder.contentSize > 0) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentSize);
        }
        if (builder.positiveText != null) {
            positiveButton.setText(builder.positiveText);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a callback is set the dialog does not close itself, so the callback must
                // call dismiss.
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(AlertDialog.this, DialogAction.POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
        if (builder.negativeText != null) {
            negativeButton.setText(builder.negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }
        // The listener is attached even while the button is hidden; it only dismisses and reports
        // nothing.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private int contentSize;
        private String positiveText;
        private String negativeText;
        private SingleButtonCallback onPositive;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * textSizeSp takes effect only when it is above 0.
         */
        public Builder content(String content, int textSizeSp) {
            this.content = content;
            this.contentSize = textSizeSp;
            return this;
        }

        public Builder positiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }

        /**
         * Shortcut for build followed by show; like any Dialog.show, it must run on the UI thread.
         */
        public AlertDialog show() {
            AlertDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
