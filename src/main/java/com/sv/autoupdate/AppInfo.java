/*
 * Carries one application's version record: a display name, package name, version name, integer
 * version code, download URL, size and icon, each set by its own setter, for example from a parsed
 * server version list or from an installed package. Only the package name, version name, version
 * code and download URL have getters, so those four are the values other code can read back.
 */
package com.sv.autoupdate;

import android.graphics.drawable.Drawable;

/**
 * 一个应用的版本信息：来自服务器版本列表（name/package/version/versionCode/dl_url/size）或本机已安装的包
 */
public class AppInfo {
    private String   appName;
    private String   packageName;
    private String   versionName;
    private int      versionCode;
    private String   dlUrl;
    private int      size;
    private Drawable appIcon;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDlUrl(String dlUrl) {
        this.dlUrl = dlUrl;
    }

    public String getDlUrl() {
        return dlUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
