/*
 * Handles a tap on a row's delete icon by building and showing a confirmation dialog. The adapter,
 * position and user name captured at bind time are read later by DeleteConfirmListener, which
 * reports them to the adapter's listener.
 */
package app.ad.constants;

import android.view.View;

import com.sp.sdk.activity.MainDialog;

class DeleteClickListener implements View.OnClickListener {
    final AccountListAdapter adapter;
    final int position;
    final String userName;

    DeleteClickListener(AccountListAdapter accountListAdapter, String userName, int position) {
        this.adapter = accountListAdapter;
        this.userName = userName;
        this.position = position;
    }

    /**
     * A fresh dialog is built on every tap, and each of its three button listeners holds this
     * instance and that dialog.
     */
    public void onClick(View v) {
        MainDialog dialog = new MainDialog(this.adapter.getContext());
        dialog.setCancelIsGone(true);
        dialog.setTipText("是否真的要删除当前历史账号？");
        dialog.setCancelText("取消");
        dialog.setOtherText("取消");
        dialog.setConfirmText("删除");
        dialog.setOnCancelListener(new DeleteCancelListener(this, dialog));
        dialog.setOnOtherListener(new DeleteOtherListener(this, dialog));
        dialog.setOnConfirmListener(new DeleteConfirmListener(this, dialog));
        dialog.setCancelable(true);
        dialog.show();
    }
}
