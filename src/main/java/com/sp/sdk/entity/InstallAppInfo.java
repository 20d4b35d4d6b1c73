/*
 * Records whether an app is installed and its version code. A new object reports false and 0 until
 * the setters run.
 */
package com.sp.sdk.entity;

public class InstallAppInfo {
    private boolean install;
    private int versionCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
