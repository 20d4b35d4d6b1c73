// Stand-in for the ByteDance ad SDK's TTAdManager: hands out ad loaders and asks for the SDK's optional permission.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** Asks for the phone-state permission when the app declares it and it is not granted yet. */
    public void requestPermissionIfNecessary(Context context) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (!(context instanceof Activity)
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission)) {
                ((Activity) context).requestPermissions(new String[]{permission}, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
