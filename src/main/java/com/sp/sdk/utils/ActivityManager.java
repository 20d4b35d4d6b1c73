/*
 * Tracks live activities in a list ordered by when each was last set as top, so the last element
 * is the top one. Every access is synchronized on the singleton, and getActivities hands out a
 * copy. getApplication uses the top activity and, when none is tracked, the process Application
 * through reflection.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities (fed by MainSDK's lifecycle callbacks); the last one set is on top.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setTopActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removing first keeps a single entry per activity and moves a repeated one to the end:
        // with [A, B], setting A gives [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized Application getApplication() {
        Activity top = getTopActivity();
        if (top != null) {
            return top.getApplication();
        }
        try {
            // no activity yet: the process' Application
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    synchronized List<Activity> getActivities() {
        // A copy, so callers can loop over it while calling removeActivity without a
        // ConcurrentModificationException.
        return new ArrayList<>(activities);
    }
}
