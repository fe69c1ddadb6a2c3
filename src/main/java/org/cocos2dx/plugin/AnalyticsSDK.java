/*
 * Forwards game analytics events to a statistics library. The constructor initialises the library
 * singleton with the context and tells BusinessUtils the plugin is ready. logEvent copies the
 * event map into a Bundle and logs it under the event id.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Bundle;

import com.dallalia.mobile.statistic.DallaliaStatistic;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import java.util.Hashtable;

/**
 * AnalyticsSDK 统计
 */
public class AnalyticsSDK implements InterfaceAnalytics {

    protected static String TAG = "AnalyticsSDK";

    public AnalyticsSDK(Context context) {
        DallaliaStatistic.getInstance().init(context);
        BusinessUtils.onPluginReady(this);
    }

    /**
     * Each pair is stored as a string under the same key; a Hashtable holds no null values, so no
     * null string is ever put, while a null map throws NullPointerException.
     */
    Bundle makeBundle(Hashtable<String, String> info) {

        Bundle bundle = new Bundle();

        for (String key : info.keySet()) {
            bundle.putString(key, info.get(key));
        }
        return bundle;
    }

    @Override
    public void logEvent(String id, Hashtable<String, String> info) {

        Bundle bundle = makeBundle(info);
        DallaliaStatistic.getInstance().logEvent(id, bundle);
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    @Override
    @Deprecated
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getPluginVersion() {
        return "2.1.20190910.0";
    }

    @Override
    public String getSDKVersion() {
        return DallaliaStatistic.getInstance().getSDKVersion();
    }
}
