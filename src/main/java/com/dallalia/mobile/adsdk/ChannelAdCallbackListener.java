/*
 * Callback through which ad events arrive: one of five integer event codes, plus the ad type name
 * and an error code.
 */
package com.dallalia.mobile.adsdk;

public interface ChannelAdCallbackListener {
	int CHANNEL_AD_SHOW = 1;
	int CHANNEL_AD_FAILED = 2;
	int CHANNEL_AD_CLICK = 3;
	int CHANNEL_AD_READY = 4;
	int CHANNEL_AD_CLOSE = 5;

	public void onAdCallBack(int adCallback,String adTypeName,int errorCode);
}
