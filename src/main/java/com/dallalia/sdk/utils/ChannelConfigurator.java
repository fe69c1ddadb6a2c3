/*
 * Loads the SDK's packaging configuration from a JSON asset and keeps the chosen channel's
 * settings in an eagerly created singleton. loadConfiguration must run before the getters are
 * useful; until then sdkUsing, channel and plugInClassName are null. The "debug" entry sets both
 * the dev flag and the environment type, and "channels.using" names which entry under "channels"
 * becomes the active channel, whose "package" value is kept as the plugin class name.
 */
package com.dallalia.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道打包平台配置类
 *
 */
public class ChannelConfigurator {
    private static ChannelConfigurator instance = new ChannelConfigurator();
    private boolean isDev;
    private String sdkUsing;
    private JSONObject channel;
    private String plugInClassName;
    /**
     * Stays 1 until a load succeeds.
     */
    private int environmentType = 1;

    private ChannelConfigurator() {
    }

    public static ChannelConfigurator getInstance() {
        return instance;
    }

    /**
     * Throws IOException when the asset cannot be opened and JSONException when the text is not
     * JSON, "debug" is missing, or the named channel is not a JSON object; fields assigned before
     * a failing step keep their new values.
     */
    public void loadConfiguration(Context ctx) throws IOException, JSONException {
        InputStream is = ctx.getAssets().open("comfunsdkconfig.json");
        String configInfo = StreamUtil.inputStream2String(is);
        JSONObject jsonObject = new JSONObject(configInfo);
        isDev = extractBooleanValueForDebug(jsonObject, "debug");
        if (jsonObject.has("debug")) {
            // A numeric value is used as is, so debug 2 gives environment 2 while isDev is false;
            // a value that is not a number, such as "true", falls back to 1 when isDev is true and
            // 0 otherwise.
            environmentType = jsonObject.optInt("debug", isDev ? 1 : 0);
        }

        JSONObject channels = JsonUtil.getObject(jsonObject, "channels");
        sdkUsing = JsonUtil.getString(channels, "using");
        channel = channels.getJSONObject(sdkUsing);
        plugInClassName = JsonUtil.getString(channel, "package");
    }

    public int getEnvironment() {return environmentType;}

    public String getSdkUsing() {
        return sdkUsing;
    }

    public String getPlugInClassName() {
        return plugInClassName;
    }

    public boolean isDev() {
        return isDev;
    }

    /**
     * Changes only isDev; environmentType keeps its loaded value.
     */
    public void setDev(boolean isDev) {
        this.isDev = isDev;
    }

    public JSONObject getChannelInfo() {
        return channel;
    }

    // 解析boolean值
    private boolean extractBooleanValue(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null || !jsonObject.has(key)) {
            throw new JSONException("missing " + key);
        }
        Object value = jsonObject.get(key);
        if (value instanceof String) {
            String debug = jsonObject.optString(key, "false");
            if (debug.toLowerCase().compareTo("true") == 0) {
                return true;
            } else if (debug.toLowerCase().compareTo("1") == 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Integer) {
            Integer i = jsonObject.optInt(key, 0);
            if (i > 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Boolean) {
            return jsonObject.optBoolean(key, false);
        }

        return false;
    }

    /**
     * True for the strings "true" (any case) or "1", the integer exactly 1, or boolean true; any
     * other value, including integer 2, yields false, and a missing key throws.
     */
    private boolean extractBooleanValueForDebug(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null || !jsonObject.has(key)) {
            throw new JSONException("missing " + key);
        }
        Object value = jsonObject.get(key);
        if (value instanceof String) {
            String debug = jsonObject.optString(key, "false");
            if (debug.toLowerCase().compareTo("true") == 0) {
                return true;
            } else if (debug.toLowerCase().compareTo("1") == 0) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Integer) {
            Integer i = jsonObject.optInt(key, 0);
            if (i.intValue() == 1) {
                return true;
            } else {
                return false;
            }
        } else if (value instanceof Boolean) {
            return jsonObject.optBoolean(key, false);
        }

        return false;
    }
}
