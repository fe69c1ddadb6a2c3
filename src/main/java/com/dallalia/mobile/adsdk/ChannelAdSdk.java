/*
 * Static facade that passes each ad call to the shared ChannelAdSdkPlugin instance. This covers
 * application start-up, init with a callback, activity lifecycle, load, show and destroy, closing
 * native and banner ads, and exit. It adds no logic of its own, apart from the version query,
 * which answers locally.
 */
package com.dallalia.mobile.adsdk;

import android.content.Context;

import java.util.Hashtable;

public class ChannelAdSdk {

	/**
	 * Called with a plain Context at application start-up; the plugin receives it unchanged.
	 */
	public static void initApplication(Context context){
		ChannelAdSdkPlugin.getInstance().onApplicationCreate(context);
	}

	/**
	 * The listener passed here is the one the plugin is handed for reporting ad events as
	 * ChannelAdCallbackListener codes.
	 */
	public static void initWithCallback(Context context, ChannelAdCallbackListener callback){
		ChannelAdSdkPlugin.getInstance().initWithCallback(context,callback);
	}

	//生命周期
	public static void onActivityStart(Context context){
		ChannelAdSdkPlugin.getInstance().onActivityStart(context);
	}

	//生命周期
	public static void onActivityResume(Context context){
		ChannelAdSdkPlugin.getInstance().onActivityResume(context);
	}
	//生命周期
	public static void onActivityPause(Context context){
		ChannelAdSdkPlugin.getInstance().onActivityPause(context);
	}
	//生命周期
	public static void onActivityStop(Context context){
		ChannelAdSdkPlugin.getInstance().onActivityStop(context);
	}
	//生命周期
	public static void onActivityDestory(Context context){
		ChannelAdSdkPlugin.getInstance().onActivityDestory(context);
	}
    //调用以加载广告
	public static void loadChannelAd(int adType, Hashtable<String,String> params){
		ChannelAdSdkPlugin.getInstance().loadChannelAd(adType,params);
	}
	//调用以展示广告
	public static void showChannelAd(int adType,Hashtable<String,String> params){
		ChannelAdSdkPlugin.getInstance().showChannelAd(adType,params);
	}
	//调用以销毁广告
	public static void destoryChannelAd(int adType,Hashtable<String,String> params){
		ChannelAdSdkPlugin.getInstance().destoryChannelAd(adType,params);
	}
	//关闭原生广告
	public static void closeNativeAd(){
		ChannelAdSdkPlugin.getInstance().closeNativeAd();
	}
	//关闭横幅广告
	public static void closeBannerAd(){
		ChannelAdSdkPlugin.getInstance().closeBannerAd();
	}

	/**
	 * Ends the plugin's ad session; no Context is needed.
	 */
	public static void onExit(){
		ChannelAdSdkPlugin.getInstance().onExit();

	}

	/**
	 * Fixed version string for the ad facade, separate from the share SDK's own version string.
	 */
	public static String getSDKVersion(){
		return "1.0.0.3.1";
	}
}
