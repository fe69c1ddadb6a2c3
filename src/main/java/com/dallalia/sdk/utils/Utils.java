/*
 * Static helpers for an Android app: an MD5 hex digest, screen and status bar sizes, a foreground
 * check, resource ids by name, proxy detection and typed reads of manifest meta-data. Most of them
 * read GlobalDataCenter.applicationContext with no null check, so it must be set before they are
 * called. getRealHeight instead takes a Context.
 */
package com.dallalia.sdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dallalia.sdk.core.GlobalDataCenter;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static String md5(String string) {
        byte[] hash;
        // Stays empty and is returned as is when no MD5 implementation exists.
        String result = "";
        try {
            // string.getBytes() uses the platform default charset, so for non-ASCII text the
            // digest depends on it.
            hash = MessageDigest.getInstance("md5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        }
        StringBuilder hex = new StringBuilder("");
        for (byte b : hash) {
            // Masking turns the signed byte into 0–255. Bytes below 0x10 get a leading zero so
            // each takes two hex digits (0x0a gives "0a"), which makes the result 32 characters.
            int i = (b & 0xFF);
            if (i < 0x10) hex.append("0");
            hex.append(Integer.toHexString(i));
        }
        result = hex.toString();
        return result;
    }

    public static DisplayMetrics displayMetrics() {
        return GlobalDataCenter.applicationContext.getResources().getDisplayMetrics();
    }

    /**
     * 通过WindowManager来获取屏幕的真实高度（API 17 以下使用 getMetrics）
     */
    public static int getRealHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns 0 when the window service is unavailable.
        if (manager == null)
            return 0;
        int screenHeight;
        Display d = manager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(dm);
            screenHeight = dm.heightPixels;
        } else {
            d.getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 通过反射 com.android.internal.R$dimen 获取状态栏的高度，失败时返回 0
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // field.get returns a boxed value, so it is read through its string form to get the
            // int resource id.
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = GlobalDataCenter.applicationContext.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getStateBarHeight() {
        Resources resources = GlobalDataCenter.applicationContext.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        // getIdentifier gives 0 when no such resource exists, so the height stays 0 in that case.
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) GlobalDataCenter.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return false;
        // Looks only at the top activity of the most recent task and compares its package with
        // this app's.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(GlobalDataCenter.applicationContext.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 通过资源名称获取Id
     *
     * @param type 表明在哪种资源目录中获取
     * @param name 资源的名称
     * @return 资源id
     */
    public static int getIdByName(String type, String name) {
        // Returns 0 when no resource of that type and name exists in the app's package.
        return GlobalDataCenter.applicationContext.getResources().getIdentifier(name, type, GlobalDataCenter.applicationContext.getPackageName());
    }

    /**
     * 检测是否使用代理
     */
    public static boolean isUseProxy() {
        String proxyAddress = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        // True if either a default host or a port other than -1 is reported.
        return (null != proxyAddress) || (-1 != proxyPort);
    }


    public static String getMetaInfoDataString(String name) {
        ApplicationInfo appInfo = getApplicationInfo();
        if (appInfo == null || appInfo.metaData == null)
            return "";
        // If meta-data exists but has no such key, Bundle.getString returns null rather than "".
        return appInfo.metaData.getString(name);
    }

    public static int getMetaInfoDataInt(String name) {
        ApplicationInfo appInfo = getApplicationInfo();
        if (appInfo == null || appInfo.metaData == null)
            return 0;
        // A missing key reads as 0 here, and as false in the boolean variant.
        return appInfo.metaData.getInt(name);
    }

    public static boolean getMetaInfoDataBoolean(String name) {
        ApplicationInfo appInfo = getApplicationInfo();
        if (appInfo == null || appInfo.metaData == null)
            return false;
        return appInfo.metaData.getBoolean(name);
    }

    private static ApplicationInfo getApplicationInfo() {
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled. A lookup failure leaves the
            // result null, which the callers turn into their defaults.
            appInfo = GlobalDataCenter.applicationContext.getPackageManager().getApplicationInfo(GlobalDataCenter.applicationContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }
}
