/*
 * Shows the msg string extra as a short toast for broadcasts with action com.sp.msg. Null intents
 * and any other action are ignored.
 */
package app.ad.constants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.utils.ToastUtils;

public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.sp.msg".equals(action)) {
                String msg = intent.getStringExtra("msg");
                ToastUtils.toastShort(context, msg);
            }
        }
    }
}
