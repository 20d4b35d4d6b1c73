/*
 * Shows toasts on the main thread, whichever thread calls. The four public methods differ only in
 * duration and in whether the shared client Toast is reused. Each call resolves an application
 * context, falling back to the one ActivityManager holds, and does nothing when there is none.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread. The client toasts share one Toast, so a new message replaces the one showing.
 */
public class ToastUtils {
    /**
     * Read and written only inside the main-thread task, so it needs no locking; it holds the last
     * client toast so the next one can cancel it.
     */
    private static Toast clientToast;

    public static void toastShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, false);
    }

    public static void toastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, false);
    }

    public static void clientToastShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, true);
    }

    public static void clientToastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, true);
    }

    private static void show(Context context, final String msg, final int duration, final boolean client) {
        // The application context is used so the posted task keeps no reference to an Activity
        // that may finish before the task runs.
        final Context ctx = context != null ? context.getApplicationContext() : ActivityManager.getInstance().getApplication();
        if (ctx == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!client) {
                    Toast.makeText(ctx, msg, duration).show();
                    return;
                }
                if (clientToast != null) {
                    clientToast.cancel();
                }
                clientToast = Toast.makeText(ctx, msg, duration);
                clientToast.show();
            }
        };
        // On the main thread the toast is shown at once; otherwise it is posted to the main
        // Looper, because a Toast needs a Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
