package com.weltetra.effectssound.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An app that can receive a shared file: its icon, its name and the intent that shares to it.
 */
public class AppShareInfo {
    private Drawable iconApp;
    private String appName;
    private Intent share;

    public AppShareInfo(Drawable iconApp, String appName, Intent share) {
        this.iconApp = iconApp;
        this.appName = appName;
        this.share = share;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public String getAppName() {
        return appName;
    }

    public Intent getShare() {
        return share;
    }
}
