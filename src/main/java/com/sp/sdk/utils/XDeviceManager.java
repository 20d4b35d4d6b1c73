/*
 * Supplies a device identifier and package facts about this app and others. getImei walks a chain
 * of fallbacks and caches the first result on the singleton. It reads the OAID given to setOAID,
 * so setOAID must run before the first getImei for the OAID to be used. The other methods are
 * static PackageManager queries.
 */
package com.sp.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sp.sdk.entity.InstallAppInfo;

import java.util.UUID;

/**
 * Device id and app package facts.
 */
public class XDeviceManager {
    /**
     * Eager singleton, so imei and oaid live for the whole process.
     */
    private static final XDeviceManager INSTANCE = new XDeviceManager();
    private String imei;
    private String oaid;

    public static XDeviceManager getInstance() {
        return INSTANCE;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    /**
     * The device id: the IMEI where the app may read it, else the OAID, else ANDROID_ID, else an id made
     * once and kept in the app's preferences. The first value found is kept for the process.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public synchronized String getImei(Context context) {
        // A cached value wins, so a later setOAID or a newly granted permission no longer changes
        // the id once one has been returned.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String id = null;
        try {
            // Without READ_PHONE_STATE the telephony step is skipped and id stays null.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getImei exists from API 26; older versions use getDeviceId.
                id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            // not readable from Android 10 on
        }
        if (TextUtils.isEmpty(id)) {
            id = oaid;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("sp_device", Context.MODE_PRIVATE);
            id = sp.getString("device_uuid", null);
            if (id == null) {
                // A random UUID with its dashes removed, 32 hex characters, is saved with apply so
                // later processes read the same value.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_uuid", id).apply();
            }
        }
        imei = id;
        return imei;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null in the manifest; "" is returned then, and also when the
            // lookup fails.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static InstallAppInfo getInstallAppInfo(Context context, String packageName) {
        InstallAppInfo info = new InstallAppInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            info.setInstall(true);
            // On a missing package only install=false is set, and the version code keeps the
            // entity's default.
            info.setVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            info.setInstall(false);
        }
        return info;
    }
}
