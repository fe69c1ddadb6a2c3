/*
 * Gives read-only access to the active channel's settings through a lazily created singleton. The
 * constructor takes the channel JSONObject from the SDK manager's configurator once, so the first
 * getInstance call must come after that configuration is available, and a channel object replaced
 * there later is not seen here. Most getters pass one key to a JsonUtil helper, while user and pay
 * params are read as nested objects and converted.
 */
package com.dallalia.sdk.utils;

import com.dallalia.sdk.DallaliaSDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfigHelper {
    private static ChannelConfigHelper channelConfigHelper;
    private JSONObject pluginConfig;

    private ChannelConfigHelper() {
        pluginConfig = DallaliaSDKManager.getInstance().getConfigurator().getChannelInfo();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ChannelConfigHelper getInstance() {
        if (channelConfigHelper == null) {
            channelConfigHelper = new ChannelConfigHelper();
        }
        return channelConfigHelper;
    }


    public String getPluginActivity() {
        return JsonUtil.optString(pluginConfig, "pluginActivity");
    }


    public String getUserSDKPackage() {
        return JsonUtil.optString(pluginConfig, "package");
    }

    @Deprecated
    public int getPluginGameID() {
        return JsonUtil.optInt(pluginConfig, "gameid");
    }


    /**
     * Returns "" when there is no config, when "userparams" is absent, or when its value is not a
     * JSON object; otherwise the nested object is turned into query text by
     * JsonUtil.converToUrlQurey.
     */
    public String getUserParams() {
        if (null == pluginConfig) {
            return "";
        }
        try {
            if (pluginConfig.has("userparams")) {
                return JsonUtil.converToUrlQurey(pluginConfig.getJSONObject("userparams"));
            } else {
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    public String getLoginProxyName() {
        return JsonUtil.optString(pluginConfig, "loginproxyname");
    }


    public String getPayProxyName() {
        return JsonUtil.optString(pluginConfig, "payproxyname");
    }


    /**
     * Returns the nested "payparams" object held inside the config rather than a copy, so changes
     * to it change the shared config; null when there is no config, the key is absent or its value
     * is not an object.
     */
    public JSONObject getPayParamsHashtable() {
        if (null == pluginConfig) {
            return null;
        }
        try {
            if (pluginConfig.has("payparams")) {
                return pluginConfig.getJSONObject("payparams");
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Same lookup as getPayParamsHashtable but converted with JsonUtil.converToMap, and it falls
     * back to an empty HashMap instead of null.
     */
    public Map<String, Object> getPayParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (null == pluginConfig) {
            return map;
        }
        try {
            if (pluginConfig.has("payparams")) {
                return JsonUtil.converToMap(pluginConfig.getJSONObject("payparams"));
            } else {
                return map;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return map;
        }
    }


    public String getPartnerID() {
        return JsonUtil.optString(pluginConfig, "partnerid");
    }


    public String getAppId() {
        return JsonUtil.optString(pluginConfig, "appid");
    }


    public String getAppKey() {
        return JsonUtil.optString(pluginConfig, "appkey");
    }


    /**
     * The key is chosen by the caller, so any flag in the channel object can be queried.
     */
    public boolean isSupoort(String key){
        return JsonUtil.optBoolean(pluginConfig, key);
    }

    public String getCustomParams(String key){
        return  JsonUtil.optString(pluginConfig, key);
    }
}
