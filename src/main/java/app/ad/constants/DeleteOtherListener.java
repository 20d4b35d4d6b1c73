/*
 * Handles the dialog's other button, which is labelled cancel, by dismissing the dialog without
 * deleting anything.
 */
package app.ad.constants;

import android.view.View;

import com.sp.sdk.activity.MainDialog;

class DeleteOtherListener implements View.OnClickListener {
    final DeleteClickListener outer;
    final MainDialog dialog;

    DeleteOtherListener(DeleteClickListener outer, MainDialog mainDialog) {
        this.outer = outer;
        this.dialog = mainDialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
