/*
 * Lazily created singleton that is handed to the plugin at init. It forwards app id and key
 * lookups to ChannelConfigHelper on every call and caches no values itself.
 */
package com.dallalia.sdk.plugin;

import com.dallalia.sdk.utils.ChannelConfigHelper;

public class ConfigInfo {
    private static ConfigInfo _configInfo = null;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized ConfigInfo getInstance() {
        if (_configInfo == null) {
            _configInfo = new ConfigInfo();
        }

        return _configInfo;
    }

    private ConfigInfo() {

    }

    public String getAppId() {
        return ChannelConfigHelper.getInstance().getAppId();
    }
    public String getAppkey() {
        return ChannelConfigHelper.getInstance().getAppKey();
    }

}
