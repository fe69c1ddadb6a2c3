package com.dallalia.sdk.utils;

import android.content.Context;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.core.GlobalDataCenter;
import com.dallalia.sdk.plugin.PluginProtocol;
import com.uc108.mobile.library.mcagent.DeviceUtils;
import com.uc108.mobile.mdevicebase.Identification;
import com.uc108.mobile.tcy.userlibrary.UserUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

public class HardwareUtil {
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
        return "";
    }

    // 0 none, 1 2G, 2 3G, 3 WiFi, 4 4G, 5 unknown (5 until the game activity exists)
    public static String getNetworkType(Context context) {
        return String.valueOf(DeviceUtils.getNetWorkType());
    }

    public static String AES(String data) {
        try {
            return StringUtils.AES(data, AES_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
