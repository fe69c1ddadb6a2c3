/*
 * Runs four library initialisers, each given this Application, once per process, in a fixed order,
 * right after the base onCreate.
 */
package com.uc108.mobile.runtime;

import android.app.Application;

import com.dallalia.mobile.adsdk.ChannelAdSdk;
import com.dallalia.mobile.statistic.DallaliaStatistic;
import com.dallalia.sdk.DallaliaSDK;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BugtagsProxy.init(this);
        DallaliaSDK.Init(this);
        ChannelAdSdk.initApplication(this);
        DallaliaStatistic.getInstance().init(this);
    }
}
