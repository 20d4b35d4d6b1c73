/*
 * Handles runtime permissions by asking the Activity on API 23 and above, and by granting at once
 * below that. requestPermissions keeps the callback in a single field, and
 * onRequestPermissionsResult reads that field later, so the Activity must forward its result here.
 * A second request made before the first result arrives replaces the first callback. hasPermission
 * does not use the stored state.
 */
package com.ss.android.download.api.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.download.api.config.PermissionHandler;

/**
 * Permission request toolkit class.
 */

public class PermissionRequester implements PermissionHandler {

    /**
     * Set only on API 23 and above, and never cleared after a result is delivered.
     */
    private PermissionCallback mCallback;

    @Override
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCallback = callback;
            // The request code is fixed at 1, and the result handler ignores requestCode, so it
            // acts on whatever result it is given.
            activity.requestPermissions(permissions, 1);
        } else {// Before API 23 permissions are granted at install time
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    @Override
    public boolean hasPermission(Context context, String permission) {
        // A null context gives false without calling the permission check.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the first permission result is dispatched to the callback stored by
     * {@link #requestPermissions(Activity, String[], PermissionCallback)}.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // reaches neither callback method.
        if (grantResults.length > 0 && mCallback != null) {
            // With permissions {CAMERA, STORAGE} and results {GRANTED, DENIED}, this calls
            // onGranted, because only index 0 is checked.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mCallback.onDenied(permissions[0]);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCallback.onGranted();
            }
        }
    }
}
