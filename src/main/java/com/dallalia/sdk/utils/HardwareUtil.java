/*
 * Static helpers for device data: identifiers delegated to UserUtils, a JSON object of hardware
 * ids built through Identification, the first non-loopback IPv4 address, a network-type code
 * returned as a string, and AES encryption with a fixed class key through StringUtils. Apart from
 * the three UserUtils delegates, each method catches its own failures and returns a fallback (an
 * empty or partial JSON object, an empty string, or code "5") instead of throwing.
 */
package com.dallalia.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.core.GlobalDataCenter;
import com.dallalia.sdk.plugin.PluginProtocol;
import com.uc108.mobile.mdevicebase.Identification;
import com.uc108.mobile.tcy.userlibrary.UserUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

public class HardwareUtil {
    /**
     * StringUtils.AES uses this string's UTF-8 bytes as the key, so they must number 16, 24 or 32.
     */
    private static final String AES_KEY = "YOUR_DEVICE_KEY_";

    public static String getNewDeviceID() {
        return UserUtils.getNewDeviceID();
    }

    public static String getImei() {
        return UserUtils.getImei();
    }

    public static String getSystemId() {
        return UserUtils.getSystemId();
    }

    public static JSONObject getMobileHardInfo() {
        JSONObject info = new JSONObject();
        // Any exception, such as a missing plugin or configurator, stops the filling, so callers
        // can get a partly filled or empty object.
        try {
            // same login flag as UserApi.init, so the shared Identification state is not changed
            boolean isFacebookLogin = DallaliaSDKManager.getInstance().getPlugin().getUserType() == PluginProtocol.USERTYPE_FACEBOOK
                    && !DallaliaSDKManager.getInstance().getConfigurator().getUseMobileLogin();
            Identification identification = new Identification(GlobalDataCenter.applicationContext, isFacebookLogin);
            info.put("HardID", identification.getHardId());
            info.put("VolumeID", identification.getVolumeId());
            info.put("MachineID", identification.getMachineId());
            info.put("PhysAddr", identification.getPhysAddr());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getIPAddress(Context context) {
        try {
            // Interfaces and addresses are taken in the order the system lists them; the first
            // IPv4 address that is not loopback wins, and IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means no such address was found or the enumeration failed.
        return "";
    }

    // 0 none, 1 2G, 2 3G, 3 WiFi, 4 4G, 5 unknown (the codes of DeviceUtils.getNetWorkType)
    public static String getNetworkType(Context context) {
        ConnectivityManager connMgr = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code 5 when there is no context or no connectivity service.
        if (connMgr == null) {
            return "5";
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // Code 0 when no network is active or the active one is not connected yet.
        if (info == null || !info.isConnected()) {
            return "0";
        }
        // Wi-Fi is checked before the subtype, since the subtype switch maps mobile network kinds.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "3";
        }
        // The mobile subtype is mapped to a generation, for example EDGE gives 1, HSPA gives 2 and
        // LTE gives 4; any subtype not listed gives 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "1";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "2";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: /* NETWORK_TYPE_LTE_CA */
                return "4";
            default:
                return "5";
        }
    }

    /**
     * Always encrypts (mode 0) and returns Base64 text; any exception, including one from null
     * data, gives an empty string.
     */
    public static String AES(String data) {
        try {
            return StringUtils.AES(data, AES_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
