package com.base.common;

import android.graphics.drawable.Drawable;

/**
 * One app found by AppUtils2.getInstalledApps: its icon, label and package name.
 */
public class InstalledApp {

    public Drawable icon;
    public String label;
    public String packageName;
}
