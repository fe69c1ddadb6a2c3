/*
 * Contract for an ad channel. It loads, shows and destroys ads chosen by one of four integer type
 * codes with string parameters. It takes a callback listener at init and follows application and
 * activity lifecycle events as well as exit.
 */
package com.dallalia.mobile.adsdk;

import android.content.Context;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;

public interface ChannelAdProtocol {
    int TYPE_BANNER = 1;
    int TYPE_INTERSTITIAL = 2;
    int TYPE_REWARDED_VIDEO = 3;
    int TYPE_NATIVE = 4;

    void loadChannelAd(int adType,Hashtable<String,String> params);

    void showChannelAd(int adType,Hashtable<String,String> params);

    void initWithCallback(Context context, ChannelAdCallbackListener callbackListener);

    /**
     * This is the only member declared to throw checked exceptions (JSON and I/O), so any caller
     * must handle or declare them.
     */
    void onApplicationCreate(Context context) throws JSONException, IOException;

    void onActivityCreate(Context context);

    void onActivityStart(Context context);

    void onActivityResume(Context context);

    void onActivityPause(Context context);

    void onActivityStop(Context context);

    void onActivityDestory(Context context);

    void onExit();

    void destoryChannelAd(int adType, Hashtable<String,String> params);
}
