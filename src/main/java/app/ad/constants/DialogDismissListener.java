/*
 * Handles the install prompt's download-later button by dismissing the prompt without starting any
 * download.
 */
package app.ad.constants;

import android.view.View;

import com.sp.sdk.activity.MainDialog;

class DialogDismissListener implements View.OnClickListener {
    final InstallClickListener outer;
    final MainDialog dialog;

    DialogDismissListener(InstallClickListener outer, MainDialog mainDialog) {
        this.outer = outer;
        this.dialog = mainDialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
