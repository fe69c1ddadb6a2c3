/*
 * Binds static Java declarations to functions in the native library comfunsdk, loaded by the
 * static block when the class is first initialized. Every method here is implemented natively and
 * returns a string, taking payment parameter lists, strings, or a name, timestamp and app id.
 */
package com.dallalia.sdk;

import com.dallalia.sdk.payment.PayParamsInfo;

import java.util.ArrayList;

public class JniHelper {

    public static native String GetPayUrl(ArrayList<PayParamsInfo> paramsList);

    public static native String GetPaySign(String params);

    public static native String GetCouponListSignKey(String params);

    public static native String GetCancleOrederSignKey(String params);

    public static native String GetMobileMollPaySign(String params);

    public static native String GetCardPayWay(String params);

    public static native String GetCardPayPwd(String params);

    public static native String GetLoginSign(String localUserName, String curTimeStamp, int appID);

    public static native String GetHardId();

    public static native String a(String data);

    public static native String b(String data);

    public static native String c(String lastpart, String firstpart);

    public static native String d(String plainStr);

    public static native String e(String str);

    static {
        // Runs once at class initialization; if the library cannot load, UnsatisfiedLinkError is
        // thrown and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("comfunsdk");
    }
}
