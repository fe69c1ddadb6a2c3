// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): reads the app id from the manifest
// meta-data "com.facebook.sdk.ApplicationId", as the real SDK does.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    private static String applicationId;

    public static void sdkInitialize(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            applicationId = meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException(e.toString());
        }
    }

    public static String getApplicationId() { return applicationId; }
}
