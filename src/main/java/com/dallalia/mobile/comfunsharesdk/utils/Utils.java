/*
 * Static helper that reports whether an app with a given package name is installed.
 */
package com.dallalia.mobile.comfunsharesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
	/**
	 * 判断包名对应的手机应用是否安装
	 * @param context
	 * @param packageName
	 * @return 是否已经安装
	 */
	public static boolean checkApkExist(Context context, String packageName){
		// A null or empty name returns false without a lookup. Otherwise, NameNotFoundException
		// from the package manager means the app is not installed.
		if (null != packageName && !"".equals(packageName)) {
			try {
				context.getPackageManager().getApplicationInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return false;
	}
}
