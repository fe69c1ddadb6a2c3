/*
 * Reads two asset JSON files and keeps the selected channel's settings. comfunsdkconfig.json
 * supplies the debug flag and environment, the channel chosen by channels.using with its plugin
 * class, pay proxy and pay parameters, plus ids written into the shared AppInfo.
 * ChannelConfig.json supplies the channel id. Application meta-data can switch the environment to
 * a saved preference and sets the mobile-login flag. A missing debug key or selected channel
 * throws JSONException, which the manager treats as fatal.
 */
package com.dallalia.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.utils.JsonUtil;
import com.dallalia.sdk.utils.SharedPreferencesHelper;
import com.dallalia.sdk.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * configurator class use to read the configuration of this SDK.
 */
public class Configurator {
	
	
	/** is use whitch environment */
	private int environmentType = 1;
	
	
	/** The brother module to use in which module */
	private String sdkUsing;
	
	// the selected channel object from the json configuration file
	private org.json.JSONObject channel;
	/**
	 * Optional channel entry payproxyname.
	 */
	private String payProxy;
	private String plugInClassName;

	/**
	 * Stays null when the channel has no payparams object.
	 */
	private Map<String, Object> payParams;

	private boolean isDev;
	/**
	 * From ChannelConfig.json's recommander_id, empty when absent; setChannelID can replace it.
	 */
	private String channelID;

	/**
	 * From the MobileLogin meta-data entry, false when absent.
	 */
	private boolean isUseMobileLogin;
	
	/**
	 * to load the configuration data from assets/comfunsdkconfig.json
	 * @param context used for something
	 * @throws IOException
	 * @throws JSONException
	 */
	public void loadConfiguration(Context context) throws IOException,
			JSONException {
		org.json.JSONObject tempJo = null;
		// first. read file.
		InputStream in = context.getAssets().open("comfunsdkconfig.json");

		org.json.JSONObject jo = new org.json.JSONObject(
				StreamUtil.inputStream2String(in));

		// Throws when debug is absent, making the key mandatory.
		isDev = this.extractBooleanValueForDebug(jo, "debug");

		if (jo.has("debug")){
			// optInt yields a numeric value directly, so debug 2 gives environment 2 while isDev
			// is false; a non-numeric value such as true falls back to 1, and false falls back to
			// 0.
			this.environmentType = jo.optInt("debug", isDev ? 1 : 0);
		}

		// try to select the environment by meta-data
		if (applicationMetaData(context).getBoolean("GameDebugMode", false)) {
			// Only when GameDebugMode is set does a saved DebugConfig EnvironmentType preference
			// replace the file value, which stays as the default when nothing is saved.
			this.environmentType = SharedPreferencesHelper.getInstance().getSharedInt("DebugConfig", "EnvironmentType", this.environmentType);
		}

		isUseMobileLogin = applicationMetaData(context).getBoolean("MobileLogin", false);

		tempJo = JsonUtil.getObject(jo, "channels");
		this.sdkUsing = JsonUtil.getString(tempJo, "using");

		// The using value names a sibling key inside channels; getJSONObject throws if that key is
		// missing or not an object.
		this.channel = tempJo.getJSONObject(sdkUsing);
		this.plugInClassName = JsonUtil.getString(channel, "package");
		// gameid is read from the channels object, not the root, while groupid and gameactivity
		// come from the root.
		DallaliaSDKManager.getInstance().getAppInfo().setAppGameId(JsonUtil.getInt(tempJo, "gameid"));
		DallaliaSDKManager.getInstance().getAppInfo().setGroupId(JsonUtil.getInt(jo, "groupid"));
		DallaliaSDKManager.getInstance().getAppInfo().setGameActivity(JsonUtil.getString(jo, "gameactivity"));
		// Only when JsonUtil.reallyHas accepts the key; otherwise AppInfo keeps its default of 6.
		if (JsonUtil.reallyHas(jo, "osnames")) { DallaliaSDKManager.getInstance().getAppInfo().setOsName(JsonUtil.getInt(jo, "osnames")); }
		
		this.payProxy = JsonUtil.optString(channel, "payproxyname");
		tempJo = JsonUtil.optObject(channel, "payparams");
		if (tempJo != null) {
			payParams = JsonUtil.jsonObjectToMap(tempJo);
		}

		in.close();

		InputStream inSdk = context.getAssets().open("ChannelConfig.json");
		JSONObject jsonSDKChaConfig = new JSONObject(StreamUtil.inputStream2String(inSdk));
		this.channelID = jsonSDKChaConfig.optString("recommander_id");
		inSdk.close();
	}

	/**
	 * Never returns null: missing meta-data or a failed lookup yields an empty Bundle, so
	 * getBoolean falls back to its default.
	 */
	private Bundle applicationMetaData(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return appInfo.metaData != null ? appInfo.metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return new Bundle();
		}
	}


	/**
	 * get the using Environment
	 * @return the environment type
	 */
	public int getEnvironment() { return this.environmentType; }

	public String getSdkUsing(){return this.sdkUsing;}

	/**
	 * return the pay proxy name.
	 * @return
	 */
	public String getPayProxy() {
		return payProxy;
	}

	public String getPlugInClassName() {
		return plugInClassName;
	}

	public Map<String, Object> getPayParams() {
		return this.payParams;
	}

	public boolean isDev() {
		return isDev;
	}
	
	public String getChannelID() { return this.channelID; }
	
	public void setChannelID(String cid) { this.channelID = cid; }
	
	public org.json.JSONObject getChannelInfo() { return this.channel; }

	public boolean getUseMobileLogin() { return this.isUseMobileLogin; }
	
	/**
	 * 非标准的赋值
	 * @param jo
	 * @param key
	 * @return
	 * @throws JSONException 
	 */
	private boolean extractBooleanValueForDebug(org.json.JSONObject jo, String key) throws JSONException{
		// Accepts the strings true or 1 in any letter case, integer 1, or a JSON boolean. Anything
		// else, such as yes, 2 or 1.0, yields false.
		if(jo==null || !jo.has(key)){
			throw new JSONException("missing " + key);
		}
		Object tempObj = jo.get(key);
		boolean flag=false;
		if(tempObj instanceof String){
			String strValue = jo.optString(key, "false");
			if(strValue.toLowerCase().compareTo("true")==0){
				flag=true;
			}else if(strValue.toLowerCase().compareTo("1")==0){
				flag=true;
			}
		}else if(tempObj instanceof Integer){
			int intValue = jo.optInt(key,0);
			if(intValue==1){flag=true;}
		}else if(tempObj instanceof Boolean){
			flag = jo.optBoolean(key, false);
		}
		return flag;
	}

}
