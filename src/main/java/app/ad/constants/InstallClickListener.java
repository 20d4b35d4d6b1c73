/*
 * Handles the install button of the update dialog held by SdkService. When XNetworkUtil.getAPNType
 * returns anything other than 1, it shows a MainDialog warning about mobile data; that dialog's
 * confirm button starts the download. On type 1 it downloads at once. Either way the update dialog
 * is dismissed at the end.
 */
package app.ad.constants;

import android.app.Activity;
import android.view.View;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XNetworkUtil;

class InstallClickListener implements View.OnClickListener {
    final Activity activity;
    /**
     * 0 shows a background-download toast before downloading; any other value suppresses it.
     */
    final int silent;
    final SdkService sdkService;

    InstallClickListener(SdkService sdkService, Activity activity, int silent) {
        this.sdkService = sdkService;
        this.activity = activity;
        this.silent = silent;
    }

    public void onClick(View v) {
        if (XNetworkUtil.getAPNType(this.activity) != 1) {
            MainDialog dialog = new MainDialog(this.activity);
            dialog.setCancelIsGone(true);
            dialog.setTipText("当前为使用数据流量,是否安装?");
            dialog.setCancelText("继续游玩");
            dialog.setOtherText("稍后下载");
            dialog.setConfirmText("立即安装");
            dialog.setOnOtherListener(new DialogDismissListener(this, dialog));
            dialog.setOnConfirmListener(new DialogConfirmListener(this, dialog));
            dialog.show();
        } else {
            if (this.silent == 0) {
                ToastUtils.clientToastShort(this.activity, "将在后台下载,请稍后...");
            }
            this.sdkService.downloadApk(this.activity, this.sdkService.downloadUrl);
        }
        // Runs on both branches, right after the prompt is shown or the download starts, so the
        // update dialog closes before the user answers the mobile-data prompt.
        this.sdkService.updateDialog.dismiss();
    }
}
