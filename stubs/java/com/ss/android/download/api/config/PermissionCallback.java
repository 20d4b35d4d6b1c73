// Stand-in for the ByteDance download SDK's PermissionCallback: hears the outcome of a permission request.
package com.ss.android.download.api.config;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
