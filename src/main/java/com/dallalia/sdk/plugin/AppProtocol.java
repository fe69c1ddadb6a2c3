/*
 * Acts as the single entry point the game calls for login, account switch, logout, payment,
 * profile queries and exit, turning each request into calls on the active plugin or the profile
 * store. Most actions first check sign-in state or a support flag and, on failure, report through
 * DallaliaListenerWrapper instead of throwing; the passing paths hand off to the plugin. Login
 * choices depend on the last stored guest or user record, read by the getLast* helpers, which fall
 * back to 0 or an empty string. The isBindingUser flag is state shared across calls: bindUser sets
 * it, the other third-account login paths clear it, and getIsBindingUser exposes it.
 */
package com.dallalia.sdk.plugin;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;
import com.dallalia.sdk.plugin.callback.LogoutCallback;
import com.dallalia.sdk.plugin.callback.MCallBack;
import com.dallalia.sdk.plugin.callback.OrderCreateCallback;
import com.dallalia.sdk.profile.ProfileManager;
import com.dallalia.sdk.utils.ChannelConfigHelper;
import com.dallalia.sdk.utils.CollectionUtils;
import com.dallalia.sdk.utils.DallaliaUserUtils;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class AppProtocol {
	
	/**
	 * Eager singleton; the constructor is private, so getInstance always returns this one
	 * instance.
	 */
	private static AppProtocol only = new AppProtocol();
	
	/**
	 * Handed to the plugin by exit; it turns the user's exit choice into EXIT_* callbacks for
	 * every registered listener.
	 */
	private static final LogoutCallback logoutCallback = new LogoutCallback() {
		
		@Override
		public void onCancel() {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.EXIT_CANCENLED, null, null);
		}
		
		@Override
		public void onConfirm() {
			// Order is logout, then destroy, then report, so listeners hear EXIT_SUCCESSED only
			// after both plugin calls have returned.
			DallaliaPluginWrapper.getPlugin().logout();
			DallaliaPluginWrapper.getPlugin().destroy();
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.EXIT_SUCCESSED, null, null);
		}
	
		@Override
		public void onOtherEvent(boolean isOthers, String msg, Hashtable<String, String> hashtable) {
			// isOthers true counts as an exit: the plugin is destroyed and EXIT_SUCCESSED is sent.
			// False is reported as EXIT_CANCENLED. Both pass on the plugin's msg and table
			// unchanged.
			if (isOthers) DallaliaPluginWrapper.getPlugin().destroy();
			DallaliaListenerWrapper.getInstance().onCallback(isOthers?DallaliaSDKListener.EXIT_SUCCESSED:DallaliaSDKListener.EXIT_CANCENLED, msg, hashtable);
		}
	
	};
	
	/**
	 * Receives the order-creation result from startPay. Code 0 goes on to pay the order with the
	 * returned table. Code -3 reports PAY_FAILED with the fixed text "order create failed" instead
	 * of msg. Any other nonzero code reports PAY_FAILED with msg. On failure, listeners are told
	 * first, then the plugin.
	 */
	private static final OrderCreateCallback orderCreateCallback = new OrderCreateCallback() {
		
		@Override
		public void OnCreateResult(int code, String msg,Hashtable<String, String> hashtable) {
			if(code == -3) {
				DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.PAY_FAILED, "order create failed", hashtable);
				DallaliaPluginWrapper.getPlugin().onCreateTradeFailed(code, "order create failed");
			}else if(code != 0) {
				DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.PAY_FAILED, msg, hashtable);
				DallaliaPluginWrapper.getPlugin().onCreateTradeFailed(code, msg);
			}else {
				DallaliaPluginWrapper.getPlugin().OnPayOrder(hashtable);
			}
		}
	};
	
	/**
	 * Ordinals matter: stored login types are indexed into values() and getLastThirdAccountType is
	 * compared with ordinal(), so GUEST=0, FACEBOOK=1, THIRDACCOUNT=2, MOBILE=3, and reordering
	 * would change how saved records are read.
	 */
	public enum LOGINTYPE {
		LOGINTYPE_GUEST,
		LOGINTYPE_FACEBOOK,
		LOGINTYPE_THIRDACCOUNT,
		LOGINTYPE_MOBILE;
	}
	
	public static final int LOGINTYPE_NOACCOUNT 	= -1;
	
	/**
	 * Set true only by bindUser, just before it starts third-account login; cleared before every
	 * other thirdAccountLogin call in this class.
	 */
	private boolean isBindingUser = false;
	
	public boolean getIsBindingUser() {
		return isBindingUser;
	}
	
	private AppProtocol() {
		
	}
	
	public static AppProtocol getInstance() {
		return only;
	}
	
	/**
	 * Logs in again from the last stored record without asking for a login type. With no record,
	 * getLastUserLoginType gives 0, so the guest branch runs with id 0 and an empty password.
	 */
	public void silentLogin(int gameId) {
		DallaliaSDKManager.getInstance().getAppInfo().setGameId(gameId);
		
		LOGINTYPE loginType = LOGINTYPE.values()[getLastUserLoginType()];
		int guestID = getLastGuestId();
		int userID  = getLastUserId();
		
		// 游客
		if(loginType == LOGINTYPE.LOGINTYPE_GUEST) {
			String guestPWD = getLastGuestPassword();
			DallaliaSDKManager.getInstance().getPlugin().userLogin(null, null, guestID, guestPWD, loginType, null);
		}
		// 手机号登录
		else if(loginType == LOGINTYPE.LOGINTYPE_MOBILE) {
			// Mobile login reuses the stored guest id and password. A zero id or an empty password
			// fails at once with SILENT_LOGIN_FAILED, and the plugin is not called.
			String mboilePwd = getLastGuestPassword();
			if(guestID == 0 || mboilePwd.isEmpty()) {
				DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.SILENT_LOGIN_FAILED, "no user data", null);
			}else {
				DallaliaSDKManager.getInstance().getPlugin().userLogin(null, null, guestID, mboilePwd, loginType, null);
			}
		}
		// 第三方或其他,需要使用第三方接口
		else {
			
			String userPWD = getLastUserPassword();
			// Any missing piece falls back to the third-party login flow: Facebook accounts off,
			// no user id, a user id equal to the guest id, no password, or an inactive third-party
			// token. Only a complete record with a live token logs in directly with the stored id
			// and password.
			if(!isUseFacebookAccount() || userID == 0 || userID == guestID || userPWD.isEmpty()
					|| !DallaliaSDKManager.getInstance().getPlugin().isThirdTokenActive()) {
				isBindingUser = false;
				DallaliaSDKManager.getInstance().getPlugin().thirdAccountLogin();
			}else {
				DallaliaSDKManager.getInstance().getPlugin().userLogin(null, null, userID, userPWD, loginType, null);
			}
			
		}
	}
	
	/**
	 * Explicit login of the requested type; json is not read. Mobile goes straight to the plugin's
	 * mobile flow without looking at stored data, and THIRDACCOUNT always starts third-party
	 * login.
	 */
	public void login(int gameId,LOGINTYPE loginType,JSONObject json) {
		
		DallaliaSDKManager.getInstance().getAppInfo().setGameId(gameId);
		
		if(loginType == LOGINTYPE.LOGINTYPE_MOBILE) {
			DallaliaSDKManager.getInstance().getPlugin().startMobileLogin();
		}else {
			int guestID = getLastGuestId();
			int userID  = getLastUserId();
			
			// 普通登录
			if(loginType == LOGINTYPE.LOGINTYPE_GUEST) {
				String guestPWD = getLastGuestPassword();
				DallaliaSDKManager.getInstance().getPlugin().userLogin(null, null, guestID, guestPWD, loginType, null);
			}
			else if(loginType == LOGINTYPE.LOGINTYPE_FACEBOOK) {
				// 判断上一次登录类型是否是Facebook
				
				LOGINTYPE lastLoginType = LOGINTYPE.values()[getLastUserLoginType()];
				String userPWD = getLastUserPassword();
				
				// Direct login is tried only when the last stored login was also Facebook.
				// Otherwise the same fallback checks as silentLogin's third-party branch send the
				// user to thirdAccountLogin.
				if(!isUseFacebookAccount() || lastLoginType != LOGINTYPE.LOGINTYPE_FACEBOOK ||
						userID == guestID || userID == 0 || userPWD.isEmpty()
						|| !DallaliaSDKManager.getInstance().getPlugin().isThirdTokenActive()) {
					isBindingUser = false;
					DallaliaSDKManager.getInstance().getPlugin().thirdAccountLogin();
				}else {
					DallaliaSDKManager.getInstance().getPlugin().userLogin(null, null, userID, userPWD, loginType, null);
				}
				
			}
			else if(loginType == LOGINTYPE.LOGINTYPE_THIRDACCOUNT) {
				isBindingUser = false;
				DallaliaSDKManager.getInstance().getPlugin().thirdAccountLogin();
			}
		}
	}
	
	/**
	 * Guest and mobile accounts can always switch. Other types need a loaded plugin and the
	 * channel's switchAccount flag.
	 */
	public boolean isSupportSwitchAccount() {
		LOGINTYPE loginType = LOGINTYPE.values()[getLastUserLoginType()];
		
		return loginType == LOGINTYPE.LOGINTYPE_GUEST
				||loginType == LOGINTYPE.LOGINTYPE_MOBILE
				||(DallaliaPluginWrapper.getPlugin() != null
				&& ChannelConfigHelper.getInstance().isSupoort("switchAccount"));
	}
	
	/**
	 * Checks run in order: sign-in, support, then plugin presence. Each failure reports
	 * LOGIN_FAILED with its own message, and the game id is stored only after the first two checks
	 * pass.
	 */
	public void accountSwitch(int gameId) {
		if(!isLogined()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "user not logined", null);
		}else if(!isSupportSwitchAccount()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "switchaccount not support", null);
		}else {
			DallaliaSDKManager.getInstance().getAppInfo().setGameId(gameId);
			PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
			if(plugin == null)
				DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "plugin not find", null);
			else
				plugin.accountSwitch();
		}
	}
	
	public boolean isSupportLogout() {
		LOGINTYPE loginType = LOGINTYPE.values()[getLastUserLoginType()];
		return loginType == LOGINTYPE.LOGINTYPE_GUEST 
				|| loginType == LOGINTYPE.LOGINTYPE_MOBILE
				|| (DallaliaPluginWrapper.getPlugin() != null
				 && ChannelConfigHelper.getInstance().isSupoort("logout"));
	}
	
	/**
	 * Non-guest accounts log out through the plugin, and a guest account uses guestLogout. With no
	 * plugin, getLastThirdAccountType returns -1. That differs from GUEST's ordinal 0, so the
	 * plugin branch runs and reports "plugin not find".
	 */
	public void logout() {
		if(!isLogined())
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "user not logined", null);
		else if(!isSupportLogout())
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "logout not support", null);
		else if(getLastThirdAccountType() != LOGINTYPE.LOGINTYPE_GUEST.ordinal()) {
			PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
			if(plugin == null)
				DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "plugin not find", null);
			else
				plugin.logout();
		}
		else
			DallaliaPluginWrapper.getPlugin().guestLogout();
	}
	
	public void updateHeadUrl(String url) {
		if(!isLogined()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_HEADURL_FAILED, "user not logined", null);
		}else {
			PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
			// With no plugin loaded, the request is dropped and no callback is sent.
			if(plugin != null) plugin.updateHeadUrl(url);
		}
	}
	
	/**
	 * payForProduct and payForBank differ only in the pay mode passed to startPay.
	 */
	public void payForProduct(Map<String, Object> rechargeConfig) {
		if(!isLogined()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.PAY_USER_UNLOGINED, "user not logined", null);
		} else {
			startPay(rechargeConfig, PluginProtocol.PAY_NORMAL);
		}
	}
	
	public void payForBank(Map<String, Object> rechargeConfig) {
		if(!isLogined()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.PAY_USER_UNLOGINED, "user not logined", null);
		} else {
			startPay(rechargeConfig, PluginProtocol.PAY_BANK);
		}
	}
	
	/**
	 * Converts the config map to the Hashtable the plugin takes and passes orderCreateCallback,
	 * which routes the order result. It does not check sign-in itself, and with no plugin it does
	 * nothing and reports nothing.
	 */
	public void startPay(Map<String, Object> rechargeConfig,int payMold) {
		PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
		
		if(plugin != null)
			plugin.startPay(CollectionUtils.mapObjectToHashTable(rechargeConfig), orderCreateCallback, payMold );
	}
	
	/**
	 * 当前登录用户ID
	 * @return
	 */
	public int getUserId() {
		return ProfileManager.getInstance().getUserProfile().getUserId();
	}
	/**
	 * 当前登录用户Sex
	 * @return
	 */
	public int getUserSex() {
		return ProfileManager.getInstance().getUserProfile().getSex();
	}
	
	/**
	 * Reads the type stored on the last guest record. A missing record or any exception yields 0,
	 * which callers index into LOGINTYPE as LOGINTYPE_GUEST.
	 */
	public int getLastUserLoginType() {
		int type = 0;
		
		try{
			UserInfo gInfo = DallaliaUserUtils.getLastGuestInfo();
			type = gInfo != null ? gInfo.getType() : 0;
		}catch(Exception e) {
			// no guest data
		}
		
		return type;
	}
	
	/**
	 * Same fallback as the type lookup: 0 here, and an empty password in getLastGuestPassword,
	 * when there is no guest record or reading it throws.
	 */
	public int getLastGuestId() {
		int id = 0;
		try {
			UserInfo gInfo = DallaliaUserUtils.getLastGuestInfo();
			id = gInfo != null ? gInfo.getUserId() : 0;
		}catch(Exception e) {

		}
		return id;
	}
	
	public String getLastGuestPassword() {
		String pwd = "";
		try {
			UserInfo gInfo = DallaliaUserUtils.getLastGuestInfo();
			pwd = gInfo != null ? gInfo.getPassword() : "";
		}catch(Exception e) {
			
		}
		return pwd;
	}
	
	public int getLastUserId() {
		// When Facebook accounts are not in use, the user and guest records are treated as one, so
		// this method and getLastUserPassword return the guest values. Otherwise a missing or
		// unreadable user record gives 0.
		if(!isUseFacebookAccount()) return getLastGuestId();
		int id = 0;
		try {
			UserInfo uInfo = DallaliaUserUtils.getLastUserInfo();
			id = uInfo == null ? 0 : uInfo.getUserId();
		}catch(Exception e) {
			
		}
		return id;
	}
	
	public String getLastUserPassword() {
		if(!isUseFacebookAccount()) return getLastGuestPassword();
		String tok = "";
		try {
			UserInfo uInfo = DallaliaUserUtils.getLastUserInfo();
			tok = uInfo == null ? "" : uInfo.getPassword();
		}catch(Exception e) {
			
		}
		
		return tok;
	}
	
	public boolean isLogined() {
		return ProfileManager.getInstance().hasSignedIn();
	}
	
	/**
	 * 当前登录用户的昵称
	 * @return
	 */
	public String getNickName() {
		return ProfileManager.getInstance().getUserProfile().getNickName();
	}
	
	/**
	 * 判断用户昵称是否可以修改 true可以, false不可以
	 * @return
	 */
	public boolean isSupportModifyNickName() {
		return ProfileManager.getInstance().getUserIdentity().isNickNameCanModify();
	}
	
	/**
	 * Needs both sign-in and identity permission, through canModifyNickName. With no plugin
	 * loaded, the request is dropped silently.
	 */
	public void modifyNickName(String nickName) {
		if(!canModifyNickName()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.MODIFY_NICKNAME_FAILED, "cannot modify nickname", null);
		}else {
			PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
			if(plugin != null) plugin.modifyNickName(nickName);
		}
	}
	
	public void modifyPassword() {
	
	}
	
	public boolean canModifyNickName() {
		return isLogined() && isSupportModifyNickName();
	}
	
	public void getUserDetailInfo(MCallBack callback) {
		
	}
	
	/**
	 * Without a plugin, or without the channel's waittingExit flag, listeners get EXIT_NOTHING at
	 * once. Otherwise the plugin receives logoutCallback, which later sends EXIT_SUCCESSED or
	 * EXIT_CANCENLED.
	 */
	public void exit() {
		PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
		if(plugin == null)
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.EXIT_NOTHING, "plugin not find", null);
		else if(!ChannelConfigHelper.getInstance().isSupoort("waittingExit")) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.EXIT_NOTHING, null, null);
		}
		else {
			plugin.waitingForExit(logoutCallback);
		}
	}
	
	public String getPassword() {
		// Returns the identity's sign-in token, not a typed password.
		return ProfileManager.getInstance().getUserIdentity().getSignInToken();
	}
	
	public String getAccessToken() {
		return ProfileManager.getInstance().getUserIdentity().getAccessToken();
	}
	
	public String getThirdAccessToken() {
		return ProfileManager.getInstance().getUserProfile().getThirdUserToken();
	}
	
	public String getUsingSDKName() {
		return DallaliaSDKManager.getInstance().getConfigurator().getSdkUsing();
	}
	
	public boolean isNewUser() {
		return ProfileManager.getInstance().getUserIdentity().isNewUser();
	}
	
	public int getUserType() {
		return ProfileManager.getInstance().getUserProfile().getUserType();
	}
	
	public String getHeadUrl() {
		return ProfileManager.getInstance().getUserProfile().getHeadUrl();
	}
	
	public void getThirdUserInfo() {
		if(!isLogined()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.THIRDUSERINFO_FAILED, "user not logined", null);
		}else {
			PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
			if(plugin != null) plugin.getThirdUserInfo();
		}
	}
	
	public void setLoginStatus(JSONObject infoObject) {
		PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
		if(plugin != null) plugin.setLoginStatus(infoObject);
	}
	
	public boolean isUseFacebookAccount() {
		PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
		return plugin != null && plugin.isUseFacebookAccount();
	}
	
	public boolean isAllowGuestAccount() {
		PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
		return plugin != null && plugin.isAllowGuestAccount();
	}
	
	public int getLastThirdAccountType() {
		PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
		// Returns -1 when no plugin is loaded, a value that matches no LOGINTYPE ordinal.
		return plugin != null ? plugin.getLastThirdAccountType() : -1;
	}
	
	public void bindUser(String channelID) {
		if(!isLogined()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, "user not logined", null);
		}else {
			// The type comes from the stored guest record, not the live session. Only sessions
			// stored as guest or mobile may bind.
			LOGINTYPE currLoginType = LOGINTYPE.values()[getLastUserLoginType()];
			if(currLoginType == LOGINTYPE.LOGINTYPE_FACEBOOK ||
					currLoginType == LOGINTYPE.LOGINTYPE_THIRDACCOUNT) {
				DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, "not a guest", null);
			}else {
				int userType = DallaliaSDKManager.getInstance().getPlugin().getUserType();
				
				// Binding needs the plugin's user type to be Facebook. isBindingUser and the
				// channel id are set before the third-party login starts.
				if(userType == PluginProtocol.USERTYPE_FACEBOOK) {
					isBindingUser = true;
					DallaliaSDKManager.getInstance().getConfigurator().setChannelID(channelID);
					// 执行Facebook登陆
					DallaliaSDKManager.getInstance().getPlugin().thirdAccountLogin();
	            }else {
	            	DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, "not support facebook login", null);
				}
			}
		}
	}
	
	public void updateFacebookFriend() {
		// Allowed only for a signed-in user whose last third-account type and plugin user type are
		// both Facebook. An expired token makes the game log in again through
		// UPDATE_FACEBOOKFRIEND_NEEDSDKLOGIN; otherwise the plugin's onFacebookLogined is called.
		boolean canAdd = isLogined() && getLastThirdAccountType() == LOGINTYPE.LOGINTYPE_FACEBOOK.ordinal()
				&& DallaliaSDKManager.getInstance().getPlugin().getUserType() == PluginProtocol.USERTYPE_FACEBOOK;
        
        if(!canAdd) {
        	DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_FACEBOOKFRIEND_UNSUPPORTED, "addFacebookFriend unsupported", null);
        }
        else {
        	if(!DallaliaSDKManager.getInstance().getPlugin().isThirdTokenActive()) {
				// facebook token 过期
				DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_FACEBOOKFRIEND_NEEDSDKLOGIN, "addFacebookFriend token invalid", null);
			}else {
				DallaliaSDKManager.getInstance().getPlugin().onFacebookLogined();
			}
        }
	}
	
	public void bindMobile() {
		if(!isLogined()) {
			DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDMOBILE_FAILED, "user not logined", null);
		}else {
			DallaliaSDKManager.getInstance().getPlugin().startMobileBind();
		}
	}
	
	public String getMobilePhone() {
		return ProfileManager.getInstance().getUserProfile().getMobile();
	}
	
	public boolean hasBoundThirdAccount() {
		return ProfileManager.getInstance().getThirdUserInfo().hasBound();
	}
	
	public void setRegisterData(JSONObject registerDataObject) {
		DallaliaSDKManager.getInstance().getPlugin().setRegisterData(registerDataObject);
	}
}
