package com.elvino.transfer.library.base.entity;

import android.graphics.drawable.Drawable;

/**
 * 应用实体
 */
public class AppEntity {


    /**
     * 应用包名
     */
    public String appPkg;
    /**
     * 应用名
     */
    public String appName;

    /**
     * 应用版本
     */
    public String appVer;

    /**
     * 应用版本号
     */
    public int appCode;

    /**
     * Not set by the four-argument constructor; stays null until setAppIcon is called.
     */
    public Drawable appIcon;

    public int getAppCode() {
        return appCode;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public AppEntity(){}
    /**
     * Sets every field except appIcon.
     */
    public AppEntity(String appPkg, String appName, String appVer, int appCode) {
        this.appPkg = appPkg;
        this.appName = appName;
        this.appVer = appVer;
        this.appCode = appCode;
    }
}
