/*
 * Holds process-wide SDK state in an eagerly created singleton and runs startup in a fixed order.
 * First the asset configuration is read, then the plugin class it names is loaded by reflection
 * and initialized. Next the user library is set up with a Facebook-login flag derived from plugin
 * and configuration, and then request and profile managers are configured. The setup block runs
 * once, but the package-name check that may sync payment configuration runs on each call. A caught
 * configuration or plugin loading failure ends the process with System.exit instead of leaving a
 * half-built manager.
 */
package com.dallalia.sdk;

import android.content.Context;

import com.dallalia.sdk.core.AppInfo;
import com.dallalia.sdk.core.Configurator;
import com.dallalia.sdk.core.GlobalDataCenter;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.payment.PaymentManager;
import com.dallalia.sdk.plugin.PluginProtocol;
import com.dallalia.sdk.profile.ProfileManager;
import com.dallalia.sdk.utils.DallaliaUserUtils;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import java.io.IOException;

import org.json.JSONException;

/**
 * this is the class manager all global thing. the data class are put on core
 */
public class DallaliaSDKManager {

	/**
	 * context passed to initializeSDK.
	 */
	private Context mContext;

	//top context
	private Context topContext;

	/**
	 * Null until initializeSDK runs, so getConfigurator callers must come after Init.
	 */
	private Configurator configurator;
	/**
	 * Instance of the class named by the selected channel's package entry; it must implement
	 * PluginProtocol.
	 */
	private PluginProtocol plugin;
	/**
	 * Set before any setup work, so a later or re-entrant call skips the whole block.
	 */
	private boolean isInitialized;

	public static DallaliaSDKManager getInstance() {

		// The field is assigned by its static initializer when the class loads, so this never
		// returns null.
		return instance;
	}

	/**
	 * must init it before start to use this framework
	 */
	public void initializeSDK(Context mContext) {

		if (!isInitialized) {
			isInitialized = true;

			this.mContext = mContext;

			// Stored globally so helpers without a caller context can reach it;
			// getApplicationContext reads this field.
			GlobalDataCenter.applicationContext = mContext.getApplicationContext();

			configurator = new Configurator();

			try {
				// Must come before plugin loading because the plugin class name comes from this
				// configuration; loading also writes game id, group id and activity into the
				// AppInfo held by ProfileManager.
				configurator.loadConfiguration(mContext);
			} catch (IOException e) {
				System.exit(1);
			} catch (JSONException e) {
				System.exit(1);
			}

			try {
				Class<PluginProtocol> cls = PluginProtocol.class;

				Class plugInClass = Class.forName(configurator.getPlugInClassName());
				// Rejects a class that does not implement PluginProtocol before the cast below
				// could throw ClassCastException.
				if (!cls.isAssignableFrom(plugInClass)) {
					System.exit(1);
				}

				// newInstance needs an accessible no-argument constructor, otherwise the
				// InstantiationException or IllegalAccessException branch exits.
				this.plugin = (PluginProtocol) plugInClass.newInstance();  
				this.plugin.InitInApplication(mContext);
			} catch (ClassNotFoundException e) {
				System.exit(1); 
			} catch (InstantiationException e) {
				System.exit(1);
			} catch (IllegalAccessException e) {
				System.exit(1);
			}

			// True only when the plugin reports the Facebook user type and the MobileLogin
			// meta-data flag is off; Facebook type with MobileLogin true gives false.
			boolean isFacebookLogin = ((getInstance().getPlugin().getUserType() == PluginProtocol.USERTYPE_FACEBOOK)&&(!getInstance().getConfigurator().getUseMobileLogin()));

			UserApi.init(mContext, isFacebookLogin);

			DallaliaUserUtils.init();

			// configure
			RequestHelper.getInstance().configure(configurator.getEnvironment());

			ProfileManager.getInstance().initializeManager(mContext);
		} 
		// packages containing ".aha" or ".palm" skip the payment config sync
		String pkgName = mContext.getPackageName();
		// Sits outside the one-time block, so each Init call repeats the sync for other packages.
		if(!pkgName.contains(".aha") && !pkgName.contains(".palm") ){
			PaymentManager.getInstance().SyncPaymentConfig();
		}

	}

	/**
	 * return plugin
	 * @return
	 */
	public PluginProtocol getPlugin() {
		return this.plugin;
	}

	/**
	 * Delegates to ProfileManager, so Configurator's writes during loadConfiguration land in the
	 * profile layer's AppInfo.
	 */
	public AppInfo getAppInfo() { return ProfileManager.getInstance().getAppInfo(); }

	public Configurator getConfigurator() {
		return this.configurator;
	}

	private DallaliaSDKManager(){
	}

	public Context getContext() {
		return this.mContext;
	}

	/**
	 * Set from outside; getTopContext returns null until this is called.
	 */
	public void setTopContext(Context topContext){ this.topContext = topContext;}

	public Context getTopContext(){return this.topContext;}

	/**
	 * Null before initializeSDK has stored it.
	 */
	public Context getApplicationContext(){ return GlobalDataCenter.applicationContext; }

	private static DallaliaSDKManager instance = new DallaliaSDKManager();

	/**
	 * request permission call back
	 */
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		try{
			// Recomputes the Facebook flag and re-initializes UserApi before forwarding the
			// result; before initializeSDK, plugin and configurator are null, and the resulting
			// exception is caught and printed below.
			boolean isFacebookLogin = ((getInstance().getPlugin().getUserType() == PluginProtocol.USERTYPE_FACEBOOK)&&(!getInstance().getConfigurator().getUseMobileLogin()));
			UserApi.init(mContext,isFacebookLogin);
			UserApi.onRequestPermissionsResult(requestCode,permissions,grantResults);

			// Refreshes cached user info once the permission result has been handled.
			DallaliaUserUtils.freshUserInfo();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public String getSDKVersion(){return "1.0.0.20.1";}
}
