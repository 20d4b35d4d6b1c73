/*
 * Handles the install prompt's confirm button. It starts downloadApk with the SdkService's
 * downloadUrl, showing a background-download toast first only when silent is 0. It then dismisses
 * the prompt.
 */
package app.ad.constants;

import android.view.View;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.utils.ToastUtils;

class DialogConfirmListener implements View.OnClickListener {
    final InstallClickListener outer;
    final MainDialog dialog;

    DialogConfirmListener(InstallClickListener outer, MainDialog mainDialog) {
        this.outer = outer;
        this.dialog = mainDialog;
    }

    public void onClick(View v) {
        // Same silent check as the direct-download branch in InstallClickListener, so both routes
        // toast alike.
        if (this.outer.silent == 0) {
            ToastUtils.clientToastShort(this.outer.activity, "将在后台下载,请稍后...");
        }
        this.outer.sdkService.downloadApk(this.outer.activity, this.outer.sdkService.downloadUrl);
        this.dialog.dismiss();
    }
}
