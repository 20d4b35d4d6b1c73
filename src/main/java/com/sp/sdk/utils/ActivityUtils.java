package com.sp.sdk.utils;

import android.app.Activity;

/**
 * Closes or forgets the tracked activities of a given class name.
 */
public class ActivityUtils {
    private static final ActivityUtils INSTANCE = new ActivityUtils();

    public static ActivityUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @param name   simple class name, e.g. "SPWebviewActivity"
     * @param finish finish the matching activities too, not only drop them from the list
     */
    public void delActivity(String name, boolean finish) {
        for (final Activity activity : ActivityManager.getInstance().getActivities()) {
            if (activity.getClass().getSimpleName().equals(name)) {
                ActivityManager.getInstance().removeActivity(activity);
                if (finish) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    });
                }
            }
        }
    }
}
