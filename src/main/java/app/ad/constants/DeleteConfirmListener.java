/*
 * On confirm, passes the captured user name and position to the adapter's deletion listener if one
 * is set, then dismisses the dialog.
 */
package app.ad.constants;

import android.view.View;

import com.sp.sdk.activity.MainDialog;

class DeleteConfirmListener implements View.OnClickListener {
    final DeleteClickListener outer;
    final MainDialog dialog;

    DeleteConfirmListener(DeleteClickListener outer, MainDialog mainDialog) {
        this.outer = outer;
        this.dialog = mainDialog;
    }

    public void onClick(View v) {
        // The listener is read at click time, so one registered after the row was bound still
        // receives the call.
        if (this.outer.adapter.deleteListener != null) {
            this.outer.adapter.deleteListener.onClickDeleteAccount(this.outer.userName, this.outer.position);
        }
        this.dialog.dismiss();
    }
}
