/*
 * Reads the app's version name from the package manager; it returns an empty string when the name
 * is null or the lookup fails, including when the global application context is not set.
 */
package com.dallalia.sdk.utils;

import android.content.Context;

import com.dallalia.sdk.core.GlobalDataCenter;

public class PackageUtilsInCommon {

    public static String getGameVersionName() {
        Context context = GlobalDataCenter.applicationContext;
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
