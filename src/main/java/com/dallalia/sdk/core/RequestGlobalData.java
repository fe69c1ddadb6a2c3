/*
 * Builds the headers and cookies attached to user HTTP requests and mirrors the login cookies into
 * the WebView cookie store. Common headers describe locale, package, version, OS type, network and
 * device id, and user headers add fixed client fields on top. setUserCookiesList fills or clears
 * both cookie lists, drawing token, nickname and user id from ProfileManager, and the request
 * classes read the lists when built. Both lists are null until login data is set.
 */
package com.dallalia.sdk.core;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.profile.ProfileManager;
import com.dallalia.sdk.utils.HardwareUtil;
import com.dallalia.sdk.utils.PackageUtilsInCommon;
import com.dallalia.sdk.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * use this class for the request data
 */
public class RequestGlobalData {
	
	private static RequestGlobalData instance = new RequestGlobalData();
	
	private RequestGlobalData()
	{
		
	}
	
	/**
	 * One entry holding token, nickname and user id; null after clearing.
	 */
	private List<String> commonCookiesList;
	
	public static RequestGlobalData getInstance() {
		return instance;
	}
	
	/**
	 * get user extra headers
	 * @return
	 */
	public Map<String, String> getUserHeadersMap() {

		// Rebuilt on each call, so locale and network reflect current state; keys put afterwards
		// override any common key of the same name.
		Map<String, String> commonHashMap = getCommonHeadersMap();
		
		
		Map<String, String> userMap = new HashMap<String, String>();

		userMap.putAll(commonHashMap);  
		
		userMap.put("ServerVersion", "1.0.0");  
		
		userMap.put("ClientCode", "comfunsdk");   
		
		userMap.put("ClientVersion", "1.0.0");  
		
		userMap.put("SystemVersion", Build.VERSION.RELEASE);  
		
		userMap.put("DeviceModel", StringUtils.UrlEncode(Build.MODEL));   
		
		return userMap;
	}

	/**
	 * The common cookie string plus the first entry of the list passed to setUserCookiesList.
	 */
	private List<String> userCookiesList;
	
	/**
	 * Null clears both lists and WebView cookies; otherwise both are rebuilt. With token T,
	 * nickname Ann, id 7 and input sid=1, the common cookie is
	 * CF_AccessToken=T;CF_NickName=Ann;CF_UserID=7 and the user cookie adds ;sid=1. An empty list
	 * or empty first entry leaves them equal, and entries after the first are ignored.
	 */
	public synchronized void setUserCookiesList(List<String> cookiesList) {
		
		if(cookiesList == null)
		{
			commonCookiesList = null;
			userCookiesList = null;
			clearWebviewCookies();
		}
		else
		{
			String tempCookies = "CF_AccessToken=" + ProfileManager.getInstance().getUserIdentity().getAccessToken();
			
			// Single-argument URLEncoder.encode uses the platform default charset; a space becomes
			// a plus sign.
			tempCookies += ";CF_NickName=" + URLEncoder.encode(ProfileManager.getInstance().getUserProfile().getNickName());
			
			tempCookies += ";CF_UserID=" + ProfileManager.getInstance().getUserProfile().getUserId();
			
			commonCookiesList = new ArrayList<String>();
			
			commonCookiesList.add(tempCookies);
			
			userCookiesList = new ArrayList<String>();;
			
			if(cookiesList.size() > 0 && !cookiesList.get(0).equals(""))
			{
				tempCookies += ";" + cookiesList.get(0);
			}
			
			userCookiesList.add(tempCookies);
			
			// Also writes the same login values into the WebView store so pages on the listed
			// domains see them.
			saveWebviewCookies();
		}
	}
	
	/**
	 * Expires cookies on the three listed domains, then persists the change with CookieSyncManager
	 * before Lollipop or CookieManager.flush from Lollipop on.
	 */
	public void clearWebviewCookies()
	{
		clearWebviewCookie(".platform.example");
		clearWebviewCookie(".platform-org.example");
		clearWebviewCookie(".club.example");
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(GlobalDataCenter.applicationContext).sync();
		} else {
			CookieManager.getInstance().flush();
		}
	}
	
	private void clearWebviewCookie(String host)
	{
		CookieManager cm = CookieManager.getInstance();
		String cookieStrings = cm.getCookie(host);

		if(cookieStrings == null)
			return;

		String cookies[] = cookieStrings.split(";");

		for(String s:cookies){  
			// Only the name part before the first equals sign is used; expiring a cookie needs
			// just its name.
			String t[] = s.split("=");
			if(t.length > 0){
				String name=t[0].trim();  //the cookies name
				// An empty value with a past expiry marks the cookie expired, and
				// removeExpiredCookie then purges it.
				cm.setCookie(host, //cookie domain  
						name+"=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");//expire the cookie
			}
		}
		cm.removeExpiredCookie();
	}
	
	public void saveWebviewCookies()
	{
		saveWebviewCookie(".platform.example");
		saveWebviewCookie(".platform-org.example");
		saveWebviewCookie(".club.example");
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(GlobalDataCenter.applicationContext).sync();
		} else {
			CookieManager.getInstance().flush();
		}
	}
	
	/**
	 * Writes token, nickname and user id with one setCookie call per name, followed by Domain and
	 * Path entries.
	 */
	private void saveWebviewCookie(String host)
	{
		CookieManager.getInstance().setCookie(host, "CF_AccessToken=" + ProfileManager.getInstance().getUserIdentity().getAccessToken());
		
		CookieManager.getInstance().setCookie(host, "CF_NickName=" + URLEncoder.encode(ProfileManager.getInstance().getUserProfile().getNickName()));
		
		CookieManager.getInstance().setCookie(host, "CF_UserID=" + ProfileManager.getInstance().getUserProfile().getUserId());
		
		CookieManager.getInstance().setCookie(host, "Domain=" + host);
		
		CookieManager.getInstance().setCookie(host, "Path=/");
	}
	
	public List<String> getUserCookiesList()
	{
		return userCookiesList;
	}
	
	/** the common header */
	public Map<String, String> getCommonHeadersMap() {
		Map<String, String> tempMap = new HashMap<String, String>();
		
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Locale parts are joined and lower-cased, so en_US gives en-us, and an empty country
		// gives en-.
		String languageCountry = (language + "-" + country).toLowerCase();
		tempMap.put("Language", languageCountry);
		
		// Uses the application context stored by initializeSDK, so the SDK must be initialized
		// first.
		tempMap.put("PackageName", DallaliaSDKManager.getInstance().getApplicationContext().getPackageName());
		
		tempMap.put("Version", PackageUtilsInCommon.getGameVersionName());
		
		// AppInfo's system type defaults to 1, sent as the text 1.
		tempMap.put("OS", "" + DallaliaSDKManager.getInstance().getAppInfo().getSystemType());
		
		tempMap.put("Network", HardwareUtil.getNetworkType(DallaliaSDKManager.getInstance().getContext()));
		
		tempMap.put("IMEI", HardwareUtil.getImei());   
		
		return tempMap;
	}
	
	public List<String> getCommonCookiesList()
	{
		return commonCookiesList;
	}

}
