/*
 * Base class for channel plugins that runs account login, registration, mobile and third-party
 * binding, profile updates and payment result reporting against the SDK's user and payment
 * servers. A concrete channel supplies its third-party identity, currency and payment hooks
 * through the abstract and overridable methods, and the shared flows here build a JSON body, send
 * it through RequestHelper, and branch on the reply's StatusCode to reopen a dialog, retry, or
 * report an event through DallaliaListenerWrapper. Server login replies pass through onLogined,
 * which fills ProfileManager; setLoginStatus fills the same profile from an externally supplied
 * JSON status. The last order number, client id and pay type are kept in fields and mirrored to
 * SharedPreferences, so onChannelPayed can still report a result after the fields were lost.
 * Values given to setRegisterData are added to every later login and register body.
 */
package com.dallalia.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.JniHelper;
import com.dallalia.sdk.core.RequestGlobalData;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.payment.PayInfo;
import com.dallalia.sdk.payment.PayJsonResponse;
import com.dallalia.sdk.payment.PaymentManager;
import com.dallalia.sdk.plugin.AppProtocol.LOGINTYPE;
import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;
import com.dallalia.sdk.plugin.callback.LoginCallback;
import com.dallalia.sdk.plugin.callback.LogoutCallback;
import com.dallalia.sdk.plugin.callback.MCallBack;
import com.dallalia.sdk.plugin.callback.OrderCreateCallback;
import com.dallalia.sdk.profile.ProfileManager;
import com.dallalia.sdk.ui.MobileLoginDialog;
import com.dallalia.sdk.ui.VerifyCodeDialog;
import com.dallalia.sdk.utils.ChannelConfigHelper;
import com.dallalia.sdk.utils.CollectionUtils;
import com.dallalia.sdk.utils.DallaliaUserUtils;
import com.dallalia.sdk.utils.HardwareUtil;
import com.dallalia.sdk.utils.JsonUtil;
import com.dallalia.sdk.utils.PayUtility;
import com.dallalia.sdk.utils.SharedPreferencesHelper;
import com.dallalia.sdk.utils.StringUtils;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//渠道插件接口, 需要由渠道继承并重写[抽象方法]

public abstract class PluginProtocol {
    /**
     * Pay type handed to startPay and stored through setLastPayFor; PAY_NORMAL is also what
     * getLastPayFor returns when neither the field nor the stored preference holds a value.
     */
    public static int PAY_NORMAL = 1;
    public static int PAY_BANK = 2;
    private static String TAG = "PluginProtocol";
    /**
     * User type that marks a Facebook plugin; isUseFacebookAccount compares the active plugin's
     * getUserType against it.
     */
    public static int USERTYPE_FACEBOOK = 50;
    /**
     * In-memory copy of the last created order number; an empty value makes getLastPayOrderNo read
     * the "PaymentInfo" preference instead.
     */
    private String lastPayOrderNo = "";
    private String lastClientID = "";
    /**
     * Pay type of the last order; 0 means not set in this instance, so getLastPayFor falls back to
     * the stored preference.
     */
    private int lastPayFor = 0;
    /**
     * Static, so one counter is shared by all instances; onChannelPayed resets it to 0 and each
     * failed report increments it, giving at most three sends: failures raise it to 1 and 2 with a
     * resend each time, and the third failure reaches 3 and reports to the listener instead.
     */
    private static int payResultCount;
    /**
     * -2 means the value has not yet been loaded from preferences; -1 is the stored default
     * meaning no account type is known.
     */
    private int lastThirdAccountType = -2;
    /**
     * This and the next two fields are set by setRegisterData and sent as MainGameID,
     * RecommenderID and Utm in every login and register body; until then they stay 0 and empty.
     */
    private int mainGameId = 0;
    private String recommenderID = "";
    private String utmSource = "";

    // 全局初始化函数
    public void InitInApplication(Context context) {
    }

    // 初始化函数, 在启动Activity中调用
    public abstract void InitInStartActivity(Activity startActivity, ConfigInfo config);

    // 初始化函数, 在Activity中调用
    public abstract void InitInActivity(Context context, ConfigInfo config);

    // 是否允许游客模式,默认为允许
    public boolean isAllowGuestAccount() {
        return true;
    }

    //获取第三方用户Id
    public abstract String getThirdUserId();

    //获取第三方access token
    public abstract String getThirdAccessToken();

    //获取第三方用户类型
    public abstract int getUserType();

    //获取第三方用户nickname
    public String getThirdNickName() {
        return null;
    }

    //支付货币单位，默认INR
    public String getCurrency() {
        return "INR";
    }

    //支付接口
    public abstract void OnPayOrder(Hashtable<String, String> orderInfo);

    // 是否已经登录，判断三方是否已经登陆
    public abstract boolean isLogined();

    public abstract void waitingForExit(LogoutCallback callback);

    //切换账号
    public abstract void accountSwitch();

    public abstract void destroy();

    //代理activityResult
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    //获取商品信息
    public JSONObject getProductInfo(String productId) {
        return null;
    }

    // 第三方token失效且仍可直接重新登录时,需要再次登录
    private boolean isNeedLogAgain(int statusCode) {
        // Both conditions must hold; the token check goes through getPlugin(), so it asks the
        // active plugin, and with the default isThirdTokenActive returning false this is never
        // true unless a channel overrides it.
        return RequestHelper.getInstance().isThirdTokenInvalid(statusCode) && DallaliaSDKManager.getInstance().getPlugin().isThirdTokenActive();
    }

    /**
     * This and the next two helpers share one test: the user token is invalid, and they differ
     * only in which login type the failed request used, so exactly one of them can match a given
     * call.
     */
    private boolean isNeedThirdLogin(int statusCode, LOGINTYPE loginType) {
        return RequestHelper.getInstance().isUserTokenInvalid(statusCode) && loginType == LOGINTYPE.LOGINTYPE_FACEBOOK;
    }

    private boolean isNeedGuestLogin(int statusCode, LOGINTYPE loginType) {
        return RequestHelper.getInstance().isUserTokenInvalid(statusCode) && loginType == LOGINTYPE.LOGINTYPE_GUEST;
    }

    private boolean isNeedMobileLogin(int statusCode, LOGINTYPE loginType) {
        return RequestHelper.getInstance().isUserTokenInvalid(statusCode) && loginType == LOGINTYPE.LOGINTYPE_MOBILE;
    }

    /**
     * Opens the shared phone dialog for signing in; the same dialog instance is later closed or
     * asked to re-enter the OTP by the server reply handlers.
     */
    public void startMobileLogin() {
        Log.d(TAG, "onStart: MobileLoginDialog");
        final MobileLoginDialog dialog = MobileLoginDialog.getInstance();
        // The second init argument is true here and false in startMobileBind; the dialog's
        // isMobileLogin result then decides between login and registration.
        dialog.init(DallaliaSDKManager.getInstance().getTopContext(), true);
        // The dialog is a singleton, so this callback replaces any callback set by an earlier
        // startMobileLogin or startMobileBind call.
        dialog.setCallback(new MCallBack() {
            @Override
            public void onCompleted(int ret, String errMsg, HashMap<String, Object> extraInfo) {
                Log.d(TAG, "onCompleted: MobileLoginDialog");
                mobileLogin(dialog.getPhoneNum(), dialog.getSmsCode(), dialog.isMobileLogin());
            }
        });

        dialog.show();
    }

    /**
     * Opens the same phone dialog for binding a phone to the signed-in account; on completion its
     * phone and SMS code go to mobileBind.
     */
    public void startMobileBind() {

        Log.d(TAG, "onStart: MobileLoginDialog");
        final MobileLoginDialog dialog = MobileLoginDialog.getInstance();
        dialog.init(DallaliaSDKManager.getInstance().getTopContext(), false);
        dialog.setCallback(new MCallBack() {
            @Override
            public void onCompleted(int ret, String msg, HashMap<String, Object> extra) {
                Log.d(TAG, "onCompleted: MobileLoginDialog");
                mobileBind(dialog.getPhoneNum(), dialog.getSmsCode());
            }
        });

        dialog.show();
    }

    /**
     * Sends the phone, SMS code, device id and channel id to the bind endpoint and reports
     * BINDMOBILE_SUCCEES or BINDMOBILE_FAILED to the listener.
     */
    private void mobileBind(String phone, String smsCode) {

        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phone);
            params.put("SmsCode", smsCode);
            params.put("DeviceID", HardwareUtil.getNewDeviceID());
            params.put("ChannelID", DallaliaSDKManager.getInstance().getConfigurator().getChannelID());
        } catch (Exception ex) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDMOBILE_FAILED, "parameters error", null);
            return;
        }
        String urlString = RequestHelper.getInstance().getBindMobileHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                try {
                    int statusCode = result.getInt("StatusCode");
                    // A non-zero warning text means the dialog recognises the status as an OTP
                    // problem; it is kept open for re-entry and no listener event is sent, so this
                    // check must come before close().
                    int warningText = MobileLoginDialog.getInstance().getWarningText(statusCode);
                    if (warningText != 0) {
                        MobileLoginDialog.getInstance().reenterOTP(statusCode);
                        return;
                    }
                    MobileLoginDialog.getInstance().close();
                    if (statusCode != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDMOBILE_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                        return;
                    }
                    // The profile's mobile number changes only after a StatusCode of 0.
                    ProfileManager.getInstance().getUserProfile().setMobile(phone);
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDMOBILE_SUCCEES, "bind success", JsonUtil.converToHashTable(result));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDMOBILE_FAILED, "result json error", null);
                }

            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                // The listener hears of a network failure only when networkWarning() returns
                // false.
                if (!MobileLoginDialog.getInstance().networkWarning())
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDMOBILE_FAILED, "network error", null);
            }
        });

    }

    /**
     * Emits MOBILE_LOGINING first, then either logs in with the phone and code (user id 0, no
     * password) or registers the phone, depending on the dialog's mode.
     */
    private void mobileLogin(String phone, String smsCode, boolean isLoginInterface) {
        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.MOBILE_LOGINING, null, null);

        if (isLoginInterface) {
            userLogin(phone, smsCode, 0, null, LOGINTYPE.LOGINTYPE_MOBILE, null);
        } else {
            userRegister(phone, smsCode, null, null);
        }
    }

    // 登录账号到comfun主服务器
    public void userLogin(final String phone, final String smsCode, final int userId, final String passWord, final LOGINTYPE loginType, final JSONObject verifyInfo) {
        JSONObject params = new JSONObject();
        String hashedPW = "";
        try {
            // A non-empty password goes through JniHelper.d and is wrapped in "###" on both sides;
            // if d throws, the raw password is used. A null passWord makes isEmpty throw, so the
            // catch sets hashedPW to null and the credential fields are left out below, as they
            // are for an empty password.
            if (!passWord.isEmpty()) {
                hashedPW = JniHelper.d(passWord);
                hashedPW = "###" + hashedPW + "###";
            }
        } catch (Exception ex) {
            hashedPW = passWord;
        }
        try {
            if (hashedPW != null && !hashedPW.isEmpty()) {
                params.put("UserID", userId);
                params.put("Password", hashedPW);
            }
            // Phone and SMS code are sent only for mobile logins; a guest login passes a null
            // phone.
            if (phone != null) {
                params.put("mobile", phone);
                params.put("SmsCode", smsCode);
            }
            params.put("AppId", DallaliaSDKManager.getInstance().getAppInfo().getGameAppID());
            params.put("MobileHardInfo", HardwareUtil.getMobileHardInfo());
            params.put("DeviceID", HardwareUtil.getNewDeviceID());
            params.put("ChannelID", DallaliaSDKManager.getInstance().getConfigurator().getChannelID());
            params.put("DownloadGroup", DallaliaSDKManager.getInstance().getAppInfo().getGroupId());

            // CodeID and VerifyCode come from VerifyCodeDialog.getVerifyCodeInfo; a missing key
            // throws JSONException, which ends in LOGIN_FAILED with no request sent.
            if (verifyInfo != null) {
                params.put("CodeID", verifyInfo.getString("CodeID"));
                params.put("VerifyCode", verifyInfo.getString("VerifyCode"));
            }
            params.put("OSName", DallaliaSDKManager.getInstance().getAppInfo().getOsName());
            params.put("MainGameID", this.mainGameId);
            params.put("RecommenderID", this.recommenderID);
            params.put("Utm", this.utmSource);
        } catch (Exception ex) {
            ex.printStackTrace();
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "unknown error",
                    null);
            return;
        }
        String hostUrl = RequestHelper.getInstance().getOauthHostUrl();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, hostUrl, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                // Starts at -1 so that a reply without StatusCode still has a value when getInt
                // throws into the catch below.
                int statusCode = -1;
                try {
                    statusCode = result.getInt("StatusCode");
                    // Same OTP check as in mobileBind; for guest and Facebook logins it only
                    // matters if the server returns one of the dialog's OTP codes.
                    int warningText = MobileLoginDialog.getInstance().getWarningText(statusCode);
                    if (warningText != 0) {
                        MobileLoginDialog.getInstance().reenterOTP(statusCode);
                        return;
                    }
                    MobileLoginDialog.getInstance().close();
                    // 是否需要验证码
                    if (RequestHelper.getInstance().isNeedVerifyCode(statusCode)) {
                        final VerifyCodeDialog dialog = new VerifyCodeDialog(DallaliaSDKManager.getInstance().getTopContext(), statusCode);
                        dialog.setCallback(new MCallBack() {
                            @Override
                            public void onCompleted(int ret, String errMsg, HashMap<String, Object> extraInfo) {
                                userLogin(phone, smsCode, userId, passWord, loginType, dialog.getVerifyCodeInfo());
                            }
                        });
                        dialog.show();
                    }
                    // 如果是第三方登录失效,尝试重新访问第三方登录获取access token
                    else if (isNeedThirdLogin(statusCode, loginType)) {
                        DallaliaSDKManager.getInstance().getPlugin().thirdAccountLogin();
                    }//用户token过期的处理。
                    else if (isNeedGuestLogin(statusCode, loginType)) {
                        // Retries with user id 0 and an empty password, so the repeated body
                        // carries no UserID or Password fields.
                        userLogin(phone, smsCode, 0, "", loginType, null);
                    } else if (isNeedMobileLogin(statusCode, loginType)) {
                        // A mobile login with an invalid user token reopens the phone dialog
                        // instead of reporting a failure.
                        startMobileLogin();
                    } else if (statusCode != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    } else {
                        JSONObject dataObject = JsonUtil.getObject(result, "Data");
                        // onLogined returns false when Data lacks a required field; that case is
                        // reported as a JSON error even though some profile fields may already be
                        // set.
                        if (onLogined(dataObject, loginType)) {
                            // The stored sign-in token is the passWord argument as given, not the
                            // "###"-wrapped value sent; without one it is LoginToken, or Password
                            // when LoginToken is absent (optString gives an empty string for a
                            // missing key).
                            if (passWord != null && !passWord.isEmpty()) {
                                ProfileManager.getInstance().getUserIdentity().setSignInToken(passWord);
                            } else {
                                String loginToken = dataObject.optString("LoginToken");
                                if ((loginToken == null) || loginToken.isEmpty())
                                    loginToken = dataObject.getString("Password");
                                ProfileManager.getInstance().getUserIdentity().setSignInToken(loginToken);
                            }
                            // Cookies from this reply are kept for later user requests; userLogout
                            // clears them.
                            RequestGlobalData.getInstance().setUserCookiesList(response.getCookiesList());
                            // Does nothing when no messaging token has been set.
                            updateDeviceToken(ProfileManager.getInstance().getUserIdentity().getMessagerToken());
                            // 使用Facebook账号或游客登录时保存账号信息
                            if (isUseFacebookAccount() || loginType == LOGINTYPE.LOGINTYPE_GUEST)
                            {
                                if (passWord != null && !passWord.isEmpty()) {
                                    saveUserInfo(userId, passWord, loginType);
                                } else {
                                    String loginToken = dataObject.optString("LoginToken");
                                    if ((loginToken == null) || loginToken.isEmpty())
                                        loginToken = dataObject.getString("Password");
                                    saveUserInfo(dataObject.getInt("UserID"), loginToken, loginType);
                                }
                                if (loginType == LOGINTYPE.LOGINTYPE_FACEBOOK)
                                    saveUserInfo(0, "", LOGINTYPE.LOGINTYPE_FACEBOOK);
                            }
                            // Runs in the background; its reply sets the nickname flag and may
                            // send NICKNAME_CANMODIFY after LOGIN_SUCCESSED has already gone out.
                            checkNickNameCanModify();

                            // Facebook和第三方账号登陆直接判定为已绑定
                            if (loginType == LOGINTYPE.LOGINTYPE_FACEBOOK || loginType == LOGINTYPE.LOGINTYPE_THIRDACCOUNT) {
                                ProfileManager.getInstance().getThirdUserInfo().setHasBound(true);
                            } else {
                                getThirdBoundInfo();
                            }

                            Hashtable<String, String> hashTable = JsonUtil.converToHashTable(dataObject);
                            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_SUCCESSED, "login success", hashTable);
                        } else {
                            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "result json error", null);
                        }
                    }// end else
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "result json error", null);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                if (!MobileLoginDialog.getInstance().networkWarning())
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_TIMEOUT, "network error", null);
            }
        });
    }

    // 注册账号到comfun主服务器
    public void userRegister(final String phone, final String smsCode, final JSONObject phoneSignUp, final JSONObject verifyInfo) {
        // Assigned in exactly one branch and captured by the reply handler, which passes it on to
        // saveUserInfo and userLogin.
        final LOGINTYPE loginType;
        JSONObject params = new JSONObject();
        try {
            params.put("RegFrom", DallaliaSDKManager.getInstance().getAppInfo().getGameAppID());
            if (phone != null) {
                loginType = LOGINTYPE.LOGINTYPE_MOBILE;
                params.put("mobile", phone);
                params.put("SmsCode", smsCode);
            } else {
                loginType = LOGINTYPE.LOGINTYPE_GUEST;
                params.put("RegIP", HardwareUtil.getIPAddress(DallaliaSDKManager.getInstance().getApplicationContext()));
                params.put("UserType", 256);
                params.put("Sex", 0);
                params.put("HeadUrl", phoneSignUp.getString("HeadUrl"));
                params.put("NickName", phoneSignUp.getString("NickName"));
            }
            params.put("MobileHardInfo", HardwareUtil.getMobileHardInfo());
            params.put("DeviceID", HardwareUtil.getNewDeviceID());
            params.put("ChannelID", DallaliaSDKManager.getInstance().getConfigurator().getChannelID());
            params.put("DownloadGroup", DallaliaSDKManager.getInstance().getAppInfo().getGroupId());
            if (verifyInfo != null) {
                params.put("CodeID", verifyInfo.getString("CodeID"));
                params.put("VerifyCode", verifyInfo.getString("VerifyCode"));
            }
            params.put("OSName", DallaliaSDKManager.getInstance().getAppInfo().getOsName());
            params.put("MainGameID", this.mainGameId);
            params.put("RecommenderID", this.recommenderID);
            params.put("Utm", this.utmSource);
        } catch (Exception ex) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "unknown error",
                    null);
            return;
        }

        String urlString = RequestHelper.getInstance().getRegisterHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                try {
                    int statusCode = result.getInt("StatusCode");
                    int warningText = MobileLoginDialog.getInstance().getWarningText(statusCode);
                    if (warningText != 0) {
                        MobileLoginDialog.getInstance().reenterOTP(statusCode);
                        return;
                    }
                    // The dialog is closed before any other outcome, so a verify-code prompt or
                    // failure is shown without it.
                    MobileLoginDialog.getInstance().close();
                    // After a verify code is entered, registration is repeated with the same
                    // arguments plus the code.
                    if (RequestHelper.getInstance().isNeedVerifyCode(statusCode)) {
                        final VerifyCodeDialog dialog = new VerifyCodeDialog(DallaliaSDKManager.getInstance().getTopContext(), statusCode);
                        dialog.setCallback(new MCallBack() {
                            @Override
                            public void onCompleted(int ret, String errMsg, HashMap<String, Object> extraInfo) {
                                userRegister(phone, smsCode, phoneSignUp, dialog.getVerifyCodeInfo());
                            }
                        });
                        dialog.show();
                    } else if (statusCode != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    } else {
                        // On success the new account is not reported yet: the user id and token
                        // are saved and a full login is started, which sends LOGIN_SUCCESSED when
                        // it completes.
                        JSONObject dataObject = JsonUtil.getObject(result, "Data");
                        int userId = dataObject.getInt("UserID");
                        String loginToken = dataObject.optString("LoginToken");
                        if ((loginToken == null) || loginToken.isEmpty())
                            loginToken = dataObject.getString("Password");
                        try {
                            // A token wrapped in "###" has the markers removed and the rest passed
                            // through JniHelper.e; for example "###abc###" gives substring(3, 6) =
                            // "abc". If e throws, the stripped value is kept; an unwrapped token
                            // is used unchanged.
                            if(loginToken.startsWith("###") && loginToken.endsWith("###")) {
                                loginToken = loginToken.substring(3, loginToken.length() - 3);
                                if (!loginToken.isEmpty())
                                    loginToken = JniHelper.e(loginToken);
                            }
                        } catch (Exception ex) {
                        }

                        saveUserInfo(userId, loginToken, loginType);
                        // Must be set before userLogin: onLogined reads this flag to mark the
                        // guest or mobile user as new, then clears it.
                        ProfileManager.getInstance().getUserIdentity().setGuestFirstLogin(true);
                        // Logs in with user id and token and no phone, so userLogin takes its
                        // password branch even for a phone registration.
                        userLogin(null, null, userId, loginToken, loginType, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "result json error", null);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                if (!MobileLoginDialog.getInstance().networkWarning())
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_TIMEOUT, "network error", null);
            }
        });
    }

    // 清除本地登录状态
    public void userLogout() {
        ProfileManager.getInstance().getUserIdentity().setAccessToken(null);
        RequestGlobalData.getInstance().setUserCookiesList(null);
        ProfileManager.getInstance().getUserIdentity().setNickNameCanModify(false);
    }

    // 做注销Logout处理
    public void logout() {
        // Clears only the access token; cookies and the nickname flag stay as they are.
        ProfileManager.getInstance().getUserIdentity().setAccessToken(null);
    }

    // 游客注销
    public void guestLogout() {
        this.userLogout();
        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGOUT, "logout success", null);
    }

    /**
     * Sends the new head URL and, only when StatusCode is 0, stores it in the profile and reports
     * UPDATE_HEADURL_SUCCEED.
     */
    public void updateHeadUrl(final String HeadUrl) {
        JSONObject params = new JSONObject();
        try {
            params.put("HeadUrl", HeadUrl);
        } catch (Exception ex) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_HEADURL_FAILED, "parameters error", null);
        }
        String urlString = RequestHelper.getInstance().getUpdateHeadHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                try {
                    if (result.getInt("StatusCode") != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_HEADURL_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    } else {
                        ProfileManager.getInstance().getUserProfile().setHeadUrl(HeadUrl);
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_HEADURL_SUCCEED, "update headurl success", null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_HEADURL_FAILED, "result json error", null);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_HEADURL_FAILED, "network error", null);
            }
        });


    }

    // 渠道登出回调
    public void onChannelLogouted(int ret, String msg, Hashtable<String, String> data) {
        if (ret == LogoutCallback.LOGOUT_SUCCESSED) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGOUT, msg, data);
        } else if (ret == LogoutCallback.ACCOUNT_SWITCHED) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.ACCOUNT_SWITCH, msg, data);
        }
    }

    // 获取第三方登录的OAuth参数
    protected JSONObject getOAuthInfo() {
        JSONObject oauthInfo = new JSONObject();
        try {
            oauthInfo.put("OpenID", DallaliaSDKManager.getInstance().getPlugin().getThirdUserId());
            oauthInfo.put("AccessToken", DallaliaSDKManager.getInstance().getPlugin().getThirdAccessToken());
            oauthInfo.put("PartnerAppID", ChannelConfigHelper.getInstance().getAppId());
            oauthInfo.put("UserType", DallaliaSDKManager.getInstance().getPlugin().getUserType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return oauthInfo;
    }

    // 第三方登录到服务器
    public void ThirdAccountLogined(final int status, final String msg, final Hashtable<String, String> data, final JSONObject verifyInfo) {

        JSONObject params = new JSONObject();
        try {
            JSONObject oauthInfo = DallaliaSDKManager.getInstance().getPlugin().getOAuthInfo();
            // A Facebook plugin sends the data under OAuthInfo, any other channel under
            // ThirdAuthInfo.
            if (isUseFacebookAccount())
                params.put("OAuthInfo", oauthInfo);
            else
                params.put("ThirdAuthInfo", oauthInfo);
            params.put("AppID", DallaliaSDKManager.getInstance().getAppInfo().getGameAppID());
            params.put("MobileHardInfo", HardwareUtil.getMobileHardInfo());
            params.put("DeviceID", HardwareUtil.getNewDeviceID());
            params.put("ChannelID", DallaliaSDKManager.getInstance().getConfigurator().getChannelID());
            params.put("DownloadGroup", DallaliaSDKManager.getInstance().getAppInfo().getGroupId());
            if (verifyInfo != null) {
                params.put("CodeID", verifyInfo.getString("CodeID"));
                params.put("VerifyCode", verifyInfo.getString("VerifyCode"));
            }
            params.put("OSName", DallaliaSDKManager.getInstance().getAppInfo().getOsName());
            params.put("MainGameID", this.mainGameId);
            params.put("RecommenderID", this.recommenderID);
            params.put("Utm", this.utmSource);
        } catch (JSONException ex) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "parameters error",
                    null);
            return;
        }

        String hostUrl = RequestHelper.getInstance().getOauthHostUrl();

        RequestHelper.getInstance().sendUserPostJsonRequest(params, hostUrl, new BaseListener.Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                try {
                    // 是否需要验证码
                    if (RequestHelper.getInstance().isNeedVerifyCode(result.getInt("StatusCode"))) {
                        final VerifyCodeDialog dialog = new VerifyCodeDialog(DallaliaSDKManager.getInstance().getTopContext(), result.getInt("StatusCode"));
                        dialog.setCallback(new MCallBack() {
                            @Override
                            public void onCompleted(int ret, String errMsg, HashMap<String, Object> extraInfo) {
                                // The retry goes through onChannelLogined rather than straight
                                // back here, so the binding check runs again and CHANNEL_LOGINED
                                // is sent a second time before the request is rebuilt.
                                onChannelLogined(status, msg, data, dialog.getVerifyCodeInfo());
                            }
                        });
                        dialog.show();
                    } else if (isNeedLogAgain(result.getInt("StatusCode"))) {
                        DallaliaSDKManager.getInstance().getPlugin().thirdAccountTryLogAgain();
                    } else if (result.getInt("StatusCode") != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    } else {
                        JSONObject dataObject = JsonUtil.getObject(result, "Data");
                        // Always parsed as a Facebook login; setLastThirdAccountType turns that
                        // into THIRDACCOUNT when the plugin's user type is not Facebook.
                        if (onLogined(dataObject, LOGINTYPE.LOGINTYPE_FACEBOOK)) {
                            // LoginToken is required here; if it is missing, getString throws and
                            // LOGIN_FAILED is reported after onLogined has already filled the
                            // profile.
                            ProfileManager.getInstance().getUserIdentity().setSignInToken(dataObject.getString("LoginToken"));
                            RequestGlobalData.getInstance().setUserCookiesList(response.getCookiesList());
                            updateDeviceToken(ProfileManager.getInstance().getUserIdentity().getMessagerToken());
                            checkNickNameCanModify();
                            ProfileManager.getInstance().getThirdUserInfo().setHasBound(true);
                            // 使用Facebook账号登录时保存账号信息
                            if (isUseFacebookAccount()) {
                                saveUserInfo(0, "", LOGINTYPE.LOGINTYPE_FACEBOOK);
                                saveUserInfo(dataObject.getInt("UserID"), dataObject.getString("LoginToken"), LOGINTYPE.LOGINTYPE_FACEBOOK);

                                DallaliaSDKManager.getInstance().getPlugin().onFacebookLogined();
                                DallaliaSDKManager.getInstance().getPlugin().updateThirdUserInfo();
                            }

                            Hashtable<String, String> hashTable = JsonUtil.converToHashTable(dataObject);
                            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_SUCCESSED, "login success", hashTable);
                        } else {
                            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "result json error", null);
                        }
                    }// end else
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, "result json error", null);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_TIMEOUT, "network error", null);
            }
        });
    }

    // 绑定三方账号到服务器
    public void ThirdUserBinded(final int status, final String msg, final Hashtable<String, String> data) {

        JSONObject params = new JSONObject();
        try {
            JSONObject oauthInfo = DallaliaSDKManager.getInstance().getPlugin().getOAuthInfo();
            oauthInfo.put("UserID", AppProtocol.getInstance().getUserId());
            params.put("OAuthInfo", oauthInfo);
            params.put("DeviceID", HardwareUtil.getNewDeviceID());
            params.put("ChannelID", DallaliaSDKManager.getInstance().getConfigurator().getChannelID());
            params.put("AppID", DallaliaSDKManager.getInstance().getAppInfo().getGameAppID());
            params.put("OSName", DallaliaSDKManager.getInstance().getAppInfo().getOsName());
        } catch (Exception ex) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, "parameters error", null);
            return;
        }

        String urlString = RequestHelper.getInstance().getBindThirdUserHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                try {
                    // The same silent re-login path as in ThirdAccountLogined takes precedence
                    // over a bind failure.
                    if (isNeedLogAgain(result.getInt("StatusCode"))) {
                        DallaliaSDKManager.getInstance().getPlugin().thirdAccountTryLogAgain();
                    } else if (result.getInt("StatusCode") != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    } else {
                        // After a bind the account type becomes Facebook or THIRDACCOUNT; the last
                        // guest record is retagged as Facebook, then a guest record with user id 0
                        // and an empty password is saved.
                        setLastThirdAccountType(LOGINTYPE.LOGINTYPE_FACEBOOK);
                        saveUserInfo(0, "", LOGINTYPE.LOGINTYPE_FACEBOOK);
                        saveUserInfo(0, "", LOGINTYPE.LOGINTYPE_GUEST);

                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_SUCCEED, "bind success", JsonUtil.converToHashTable(result));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, "result json error", null);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, "network error", null);
            }
        });
    }

    // 绑定三方服务器回调
    public void onChannelBinded(int status, String msg, Hashtable<String, String> data) {
        if (status == LoginCallback.LOGIN_CANCELED) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_CANCELLED, "login canceled", data);
        } else if (status != LoginCallback.LOGIN_SUCCESSED) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.BINDTHIRDUSER_FAILED, msg, data);
        } else {
            ThirdUserBinded(status, msg, data);
        }
    }

    // 渠道登录到服务器回调,不需要可以重写并处理
    public void onChannelLogined(int status, String msg, Hashtable<String, String> data, JSONObject verifyInfo) {
        if (AppProtocol.getInstance().getIsBindingUser()) {
            onChannelBinded(status, msg, data);
            return;
        }

        if (status == LoginCallback.LOGIN_CANCELED) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_CANCALED, "login canceled", data);
        } else if (status != LoginCallback.LOGIN_SUCCESSED) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED, msg, data);
        } else {
            // CHANNEL_LOGINED is sent before the server request, so the listener learns the
            // channel step succeeded even if the server login then fails.
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.CHANNEL_LOGINED, null, null);
            ThirdAccountLogined(status, msg, data, verifyInfo);
        }
    }

    // 创建交易失败
    public void onCreateTradeFailed(int status, String msg) {
        onCreateTradeFailed(msg);
    }

    // 创建交易失败
    public void onCreateTradeFailed(String msg) {

    }

    // 购买商品
    public void startPay(final Hashtable<String, String> info, final OrderCreateCallback orderCreateCallback, int payType) {
        PaymentManager.getInstance().createPluginOrder(CollectionUtils.hashTableToMap(info), payType, new PayJsonResponse() {
            @Override
            public void onSucceed(JSONObject orderObj, BaseResponse response) {
                // The unfinished pre-order flag is cleared on both success and failure.
                PaymentManager.getInstance().setPreOrderUnFinish(false);
                try {
                    // The order fields are nested under "data"; if that key is missing the later
                    // optInt hits a null object, and the NullPointerException branch reports -3.
                    orderObj = orderObj.optJSONObject("data");
                    int resultCode = orderObj.optInt("result_code", 0);
                    if (resultCode == 1) {
                        // ext_info is the base of the map passed to the channel; when absent, an
                        // empty map is used so the fields below can still be added.
                        HashMap<String, Object> payInfos = (HashMap<String, Object>) JsonUtil.jsonObjectToMap(JsonUtil.optObject(orderObj, "ext_info"));
                        if (payInfos == null) {
                            payInfos = new HashMap<String, Object>();
                        }
                        Map<String, Object> param = null;
                        PayInfo payInfo = PaymentManager.getInstance().getPayInfo();
                        if (payInfo != null) {
                            param = payInfo.getData();
                        }
                        if (param != null) {
                            // The price from the caller's PayInfo replaces any ext_info price and
                            // is used to look up a configured product id; an empty result falls
                            // back to the caller's Product_Id.
                            String product_price = getMapValue(param, "Product_Price");
                            payInfos.put("Product_Price", product_price);
                            String productPrice = payInfos.get("Product_Price").toString();

                            String productId = PaymentManager.getInstance().getPaymentConfig().findProductID(productPrice);
                            if (!productId.equals("")) {
                                payInfos.put("Product_Id", productId);
                            } else {
                                payInfos.put("Product_Id", getMapValue(param, "Product_Id"));
                            }
                            payInfos.put("Product_Name", getMapValue(param, "Product_Name"));
                            payInfos.put("Product_Count", getMapValue(param, "Product_Count"));
                            payInfos.put("Role_Id", getMapValue(param, "Role_Id"));
                            payInfos.put("Role_Name", getMapValue(param, "Role_Name"));
                            payInfos.put("Role_Balance", getMapValue(param, "Role_Balance"));
                            payInfos.put("App_name", getMapValue(param, "App_name"));
                            payInfos.put("Client_Id", getMapValue(param, "Client_Id"));
                            // Client id and pay type are stored only when PayInfo data exists;
                            // otherwise the values from an earlier order stay and onChannelPayed
                            // reports with them.
                            setLastClientID(getMapValue(param, "Client_Id"));
                            setLastPayFor(payType);
                        }

                        String order_no = JsonUtil.getString(orderObj, "order_no");
                        payInfos.put("order_no", order_no);
                        // The order number is always stored on success, both in the field and in
                        // preferences, so onChannelPayed can attach it later.
                        setLastPayOrder(order_no);
                        orderCreateCallback.OnCreateResult(0, "", CollectionUtils.hashMapObjectToHashTableString(payInfos));
                    } else {
                        // A missing result_msg falls back to StringUtils.REQUEST_FAILED, and the
                        // whole order object goes back as extra data.
                        String msg = orderObj.optString("result_msg", StringUtils.REQUEST_FAILED);
                        orderCreateCallback.OnCreateResult(-2, msg, JsonUtil.converToHashTable(orderObj));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    orderCreateCallback.OnCreateResult(-3, "json error", null);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    orderCreateCallback.OnCreateResult(-3, "json error", null);
                }
            }

            @Override
            public void onFailed(int errorCode, String erroMsg) {
                PaymentManager.getInstance().setPreOrderUnFinish(false);
                orderCreateCallback.OnCreateResult(-1, "network error", null);
            }
        });
    }

    // 支付结果上报成功后消耗商品
    public void consumePurchase(String msg) {
    }

    // 渠道支付回调,服务器支付回调
    public void onChannelPayed(int status, String msg, Hashtable<String, String> data) {
        if (data == null)
            data = new Hashtable<String, String>();
        String client_id = getLastClientID();
        String order_no = getLastPayOrderNo();
        data.put("order_no", getLastPayOrderNo());
        String proxyName = "";
        if (data.containsKey("proxyName")) {
            proxyName = data.get("proxyName");
        }

        payResultCount = 0;
        SendPayResultRecord(client_id, order_no,
                proxyName, status, msg,
                data);
    }

    /**
     * Maps the channel status to listener event codes: 1 gives 8, 4 gives 12, any other value
     * gives 9.
     */
    private void payResultCallback(int ret, String msg, Hashtable<String, String> extraInfo) {
        int code = 9;
        if (ret == 1) {
            code = 8;
        } else if (ret == 4) {
            code = 12;
        }
        DallaliaListenerWrapper.getInstance().onCallback(code, msg, extraInfo);
    }

    /**
     * Sends the client pay status and the channel message for the order to the payment server,
     * using the stored pay type; the whole body, nonce included, is rebuilt on each retry.
     */
    private void SendPayResultRecord(final String order_client_id, final String order_num, final String orderPayProxyName, final int _status, final String _msg,
                                     final Hashtable<String, String> _data) {

        String way_op = ChannelConfigHelper.getInstance().getPayProxyName();

        Map<String, Object> extraInfo = new HashMap<String, Object>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("way_op", way_op);
        params.put("input_charset", "UTF-8");

        params.put("app_client_id", order_client_id);
        params.put("order_no", order_num);
        params.put("client_pay_status", _status);
        params.put("call_back_data", _msg);
        params.put("nonce_str", PayUtility.getNonceStr());

        for (Map.Entry<String, Object> entry : extraInfo.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        PaymentManager.getInstance().onChannelPayReturn(params, getLastPayFor(), new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                // The reply body is not inspected: any successful response consumes the purchase
                // and then reports the original channel status to the listener.
                DallaliaSDKManager.getInstance().getPlugin().consumePurchase(_msg);
                payResultCallback(_status, _msg, _data);
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                // Each network error raises the shared counter; the third error stops resending
                // and reports the channel status as if the report had gone through.
                payResultCount++;
                if (payResultCount < 3)
                    SendPayResultRecord(order_client_id, order_num, orderPayProxyName, _status, _msg, _data);
                else
                    payResultCallback(_status, _msg, _data);
                Log.i(TAG, "onError: SendPayResultRecord");
            }
        });
    }

    /**
     * Returns an empty string for a null map or a missing key, so the pay fields built in startPay
     * are never absent.
     */
    private String getMapValue(Map<String, Object> map, String key) {
        if (map == null)
            return "";

        if (map.containsKey(key)) {
            Object obj = map.get(key);
            String value = obj.toString();
            if (value == null)
                value = "";
            return value;
        } else {
            return "";
        }
    }

    /**
     * Each setter writes the field and the "PaymentInfo" preference together; the getters read the
     * field first and fall back to that preference.
     */
    public void setLastPayOrder(String orderNo) {
        lastPayOrderNo = orderNo;
        SharedPreferencesHelper.getInstance()
                .setSharedString("PaymentInfo", "lastPayOrderNo", orderNo);
    }

    private void setLastClientID(String clientID) {
        lastClientID = clientID;
        SharedPreferencesHelper.getInstance()
                .setSharedString("PaymentInfo", "lastClientID", clientID);
    }

    private void setLastPayFor(int payFor) {
        lastPayFor = payFor;
        SharedPreferencesHelper.getInstance()
                .setSharedInt("PaymentInfo", "lastPayFor", payFor);

    }

    /**
     * An empty field means nothing was set in this instance, so the stored value (or an empty
     * string) is returned; the stored value is not copied back into the field.
     */
    private String getLastClientID() {
        if (lastClientID.isEmpty()) {
            return SharedPreferencesHelper.getInstance()
                    .getSharedString("PaymentInfo", "lastClientID", "");
        }
        return lastClientID;
    }

    public String getLastPayOrderNo() {
        if (lastPayOrderNo.isEmpty()) {
            return SharedPreferencesHelper.getInstance()
                    .getSharedString("PaymentInfo", "lastPayOrderNo", "");
        }
        return lastPayOrderNo;
    }

    /**
     * 0 counts as unset; the stored value is returned, or PAY_NORMAL when none was stored.
     */
    private int getLastPayFor() {
        if (lastPayFor == 0) {
            return SharedPreferencesHelper.getInstance()
                    .getSharedInt("PaymentInfo", "lastPayFor", PAY_NORMAL);
        }
        return lastPayFor;
    }

    // 绑定DeviceToken
    private void updateDeviceToken(String token) {
        if (token == null)
            return;
        JSONObject data = new JSONObject();
        try {
            data.put("deviceToken", token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String urlString = RequestHelper.getInstance().getUpdateDeviceTokenHost();
        RequestHelper.getInstance().sendCommonPostJsonRequest(data, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                Log.i(TAG, "updateDeviceToken Success");
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                Log.i(TAG, "updateDeviceToken Error");
            }
        });

    }

    // 给服务器更新DeviceToken,用于服务器推送
    public void sendRegistrationToServer(String token) {
        //检测是否已经登录
        if (!AppProtocol.getInstance().isLogined())
            return;

        updateDeviceToken(token);
    }
    //----------------------------------------------Facebook专用----------------------------------------------

    // 支付额外的URL参数
    public HashMap<String, String> getPayExtraUrl() {
        return null;
    }

    //第三方账号重新登录,在用户token失效时调用
    public void thirdAccountLogin() {

    }

    //第三方token失效时重新尝试登录
    public void thirdAccountTryLogAgain() {

    }

    //第三方token失效时调用
    public void expireToken() {

    }

    // token有效期
    public long getTokenExpires() {
        return 0;
    }

    // refresh token,用于刷新token
    public String getRefreshToken() {
        return "";
    }

    // 第三方token是否仍然有效,有效时可直接重新登录
    public boolean isThirdTokenActive() {
        return false;
    }

    // Facebook登录到服务器成功后添加Facebook好友
    public void onFacebookLogined() {
        JSONObject params = new JSONObject();
        try {
            params.put("AccessToken", DallaliaSDKManager.getInstance().getPlugin().getThirdAccessToken());
            params.put("PartnerAppID", ChannelConfigHelper.getInstance().getAppId());
            params.put("OpenID", DallaliaSDKManager.getInstance().getPlugin().getThirdUserId()); //第三方用户id
            params.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());// comfun服务器用户id
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String hostUrl = RequestHelper.getInstance().getAddFacebookFriendHost();
        RequestHelper.getInstance().sendCommonPostJsonRequest(params, hostUrl, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                Log.i(TAG, "addFacebookFriend");
                try {
                    if (result.getInt("StatusCode") == 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_FACEBOOKFRIEND_SUCCEED, "addFacebookFriend Success", null);
                    } else if (RequestHelper.getInstance().isThirdTokenInvalid(result.getInt("StatusCode"))) {
                        DallaliaSDKManager.getInstance().getPlugin().expireToken();
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_FACEBOOKFRIEND_NEEDSDKLOGIN, "addFacebookFriend token invalid", null);
                    } else {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_FACEBOOKFRIEND_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    }
                } catch (Exception ex) {
                    // A reply that cannot be read is only logged; no listener event is sent in
                    // that case.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                Log.i(TAG, "addFacebookFriend Error");
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_FACEBOOKFRIEND_FAILED, "addFacebookFriend Error", null);
            }
        });
    }

    // 更新第三方token到comfun主服务器
    public void updateThirdUserInfo() {

        JSONObject params = new JSONObject();
        try {
            params.put("OSName", DallaliaSDKManager.getInstance().getAppInfo().getOsName());
            params.put("AppID", DallaliaSDKManager.getInstance().getAppInfo().getGameAppID());

            JSONObject oauthInfo = new JSONObject();
            oauthInfo.put("AccessToken", DallaliaSDKManager.getInstance().getPlugin().getThirdAccessToken());
            oauthInfo.put("TokenExpires", DallaliaSDKManager.getInstance().getPlugin().getTokenExpires());
            oauthInfo.put("RefreshToken", DallaliaSDKManager.getInstance().getPlugin().getRefreshToken());
            oauthInfo.put("PartnerAppID", ChannelConfigHelper.getInstance().getAppId());
            oauthInfo.put("UserType", DallaliaSDKManager.getInstance().getPlugin().getUserType());
            oauthInfo.put("OpenID", DallaliaSDKManager.getInstance().getPlugin().getThirdUserId());
            params.put("OAuthInfo", oauthInfo);
        } catch (Exception ex) {
            // A field that fails to be added is only logged and the request is still sent.
            ex.printStackTrace();
        }
        String urlString = RequestHelper.getInstance().getUpdateThirdUserInfoHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                Log.i(TAG, "updateThirdUserInfo Success");
                try {
                    if (result.getInt("StatusCode") != 0) {
                        if (RequestHelper.getInstance().isThirdTokenInvalid(result.getInt("StatusCode")))
                            DallaliaSDKManager.getInstance().getPlugin().expireToken();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                Log.i(TAG, "updateThirdUserInfo Error");
            }
        });
    }

    // 拉取第三方用户信息
    public void getThirdUserInfo() {

        JSONObject params = new JSONObject();
        try {
            params.put("PartnerAppID", ChannelConfigHelper.getInstance().getAppId());
            params.put("UserType", getUserType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String urlString = RequestHelper.getInstance().getGetThirdUserInfoHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                Log.i(TAG, "getThirdUserInfo Success");
                try {
                    if (result.getInt("StatusCode") != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.THIRDUSERINFO_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    } else {
                        JSONObject data = JsonUtil.getObject(result, "Data");
                        Hashtable<String, String> hashTable = JsonUtil.converToHashTable(data);
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.THIRDUSERINFO_SUCCEED, "getThirdUserInfo Success", hashTable);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.THIRDUSERINFO_FAILED, "getThirdUserInfo Error", null);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                Log.i(TAG, "getThirdUserInfo Error");
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.THIRDUSERINFO_FAILED, "getThirdUserInfo Error", null);
            }
        });
    }

    /**
     * Restores a login from an external JSON status with lowercase keys; gameid, userid and sex
     * arrive as strings and are parsed to int. Any failure is only logged, and the steps done
     * before it stay applied.
     */
    public void setLoginStatus(JSONObject jsonStatus) {
        try {
            DallaliaSDKManager.getInstance().getAppInfo().setGameId(Integer.parseInt(jsonStatus.getString("gameid")));
            ProfileManager.getInstance().getUserIdentity().setAccessToken(jsonStatus.getString("accesstoken"));
            // logintype is an ordinal into LOGINTYPE; when absent, AppProtocol's last login type
            // is used, and an out-of-range value throws into the catch.
            LOGINTYPE loginType = LOGINTYPE.values()[jsonStatus.optInt("logintype", AppProtocol.getInstance().getLastUserLoginType())];
            if (loginType == LOGINTYPE.LOGINTYPE_GUEST
                    || loginType == LOGINTYPE.LOGINTYPE_MOBILE) {
                // For guest and mobile logins a missing isnewuser falls back to the
                // guest-first-login flag, which is then cleared, matching onLogined.
                boolean isNewUser = jsonStatus.optBoolean("isnewuser", ProfileManager.getInstance().getUserIdentity().isGuestFirstLogin());
                ProfileManager.getInstance().getUserIdentity().setNewUser(isNewUser);
                ProfileManager.getInstance().getUserIdentity().setGuestFirstLogin(false);
            } else {
                boolean isNewUser = jsonStatus.optBoolean("isnewuser", false);
                ProfileManager.getInstance().getUserIdentity().setNewUser(isNewUser);
            }
            setLastThirdAccountType(loginType);
            // The profile user type comes from AppProtocol's last login type, not from the
            // logintype parsed above.
            ProfileManager.getInstance().getUserProfile().setUserType(AppProtocol.getInstance().getLastUserLoginType());
            int userId = Integer.parseInt(jsonStatus.getString("userid"));
            ProfileManager.getInstance().getUserProfile().setUserId(userId);
            ProfileManager.getInstance().getUserProfile().setNickName(jsonStatus.getString("nickname"));
            ProfileManager.getInstance().getUserProfile().setHeadUrl(jsonStatus.getString("headurl"));
            ProfileManager.getInstance().getUserProfile().setSex(Integer.parseInt(jsonStatus.getString("sex")));
            ProfileManager.getInstance().getUserProfile().setMobile(jsonStatus.optString("HandPhone"));

            String loginToken = jsonStatus.optString("password");
            ProfileManager.getInstance().getUserIdentity().setSignInToken(loginToken);
            // An empty cookie list replaces any stored cookies, since no HTTP reply is available
            // here.
            RequestGlobalData.getInstance().setUserCookiesList(new ArrayList<>());
            updateDeviceToken(ProfileManager.getInstance().getUserIdentity().getMessagerToken());
            // Same saving rules as in userLogin, including the extra retagging of the last guest
            // record for Facebook logins.
            if (isUseFacebookAccount() || loginType == LOGINTYPE.LOGINTYPE_GUEST) {
                saveUserInfo(userId, loginToken, loginType);
                if (loginType == LOGINTYPE.LOGINTYPE_FACEBOOK)
                    saveUserInfo(0, "", LOGINTYPE.LOGINTYPE_FACEBOOK);
            }
            checkNickNameCanModify();

            if (loginType == LOGINTYPE.LOGINTYPE_FACEBOOK || loginType == LOGINTYPE.LOGINTYPE_THIRDACCOUNT) {
                ProfileManager.getInstance().getThirdUserInfo().setHasBound(true);
            } else {
                getThirdBoundInfo();
            }

        } catch (Exception ex) {
            Log.i(TAG, "setLoginStatus Error");
            ex.printStackTrace();
        }
    }

    /**
     * Checks the active plugin through getPlugin(), so a subclass's own user type matters only
     * when it is the installed plugin.
     */
    public boolean isUseFacebookAccount() {
        if (USERTYPE_FACEBOOK == DallaliaSDKManager.getInstance().getPlugin().getUserType())
            return true;
        else
            return false;
    }

    /**
     * Loads the stored type once (-1 when none), then adjusts it: with no last user id a guest
     * type becomes -1, and with a last user any type other than THIRDACCOUNT is replaced by
     * AppProtocol's last login type. For example, a stored guest ordinal with last user id 0
     * returns -1. The adjusted value stays in the field for later calls but is not stored.
     */
    public int getLastThirdAccountType() {
        if (lastThirdAccountType == -2)
            lastThirdAccountType = SharedPreferencesHelper.getInstance().getSharedInt("AccountConfig", "LastThridAccountType", -1);

        if (AppProtocol.getInstance().getLastUserId() == 0) {
            if (lastThirdAccountType == LOGINTYPE.LOGINTYPE_GUEST.ordinal())
                lastThirdAccountType = -1;
        } else if (lastThirdAccountType != LOGINTYPE.LOGINTYPE_THIRDACCOUNT.ordinal()) {
            lastThirdAccountType = AppProtocol.getInstance().getLastUserLoginType();
        }

        return lastThirdAccountType;
    }

    /**
     * A Facebook login type becomes THIRDACCOUNT when the plugin's user type is not Facebook; the
     * ordinal is kept in the field and stored under the same key the getter reads.
     */
    private void setLastThirdAccountType(LOGINTYPE loginType) {
        if (loginType == LOGINTYPE.LOGINTYPE_FACEBOOK && !isUseFacebookAccount())
            loginType = LOGINTYPE.LOGINTYPE_THIRDACCOUNT;
        int type = loginType.ordinal();
        lastThirdAccountType = type;
        SharedPreferencesHelper.getInstance().setSharedInt("AccountConfig", "LastThridAccountType", type);
    }

    /**
     * A non-zero user id, or any guest call, builds a new record named after the decimal user id;
     * the remember flag passed on is true only for guest and mobile. User id 0 with any other type
     * reuses the last guest record, keeps remember true, and only changes its type. The profile's
     * user type is set in both cases.
     */
    private void saveUserInfo(int userId, String password, LOGINTYPE loginType) {
        int type = loginType.ordinal();
        UserInfo user = null;
        boolean needRemember = true;
        if (userId != 0 || loginType == LOGINTYPE.LOGINTYPE_GUEST) {
            user = new UserInfo();
            user.setName(userId + "");
            user.setUserId(userId);
            user.setPassword(password);
            user.setRemember(true);
            if (loginType == LOGINTYPE.LOGINTYPE_GUEST
                    || loginType == LOGINTYPE.LOGINTYPE_MOBILE)
                needRemember = true;
            else
                needRemember = false;
        } else {
            user = DallaliaUserUtils.getLastGuestInfo();
        }
        ProfileManager.getInstance().getUserProfile().setUserType(type);
        user.setType(type);
        DallaliaUserUtils.setUserNameAndPassword(user, needRemember);
    }

    // 解析登录返回数据并保存用户信息
    private boolean onLogined(JSONObject dataObject, LOGINTYPE loginType) {
        try {
            ProfileManager.getInstance().getUserIdentity().setAccessToken(dataObject.getString("AccessToken"));
            if (loginType == LOGINTYPE.LOGINTYPE_GUEST
                    || loginType == LOGINTYPE.LOGINTYPE_MOBILE) {
                boolean isNewUser = ProfileManager.getInstance().getUserIdentity().isGuestFirstLogin();
                ProfileManager.getInstance().getUserIdentity().setNewUser(isNewUser);
                ProfileManager.getInstance().getUserIdentity().setGuestFirstLogin(false);
            } else {
                ProfileManager.getInstance().getUserIdentity().setNewUser(dataObject.getBoolean("IsNewUser"));
            }
            // Runs before UserInfo is read, so the account type is recorded even when the profile
            // part of the reply is incomplete.
            setLastThirdAccountType(loginType);
            JSONObject userInfo = dataObject.getJSONObject("UserInfo");
            ProfileManager.getInstance().getUserProfile().setUserId(userInfo.getInt("ID"));
            ProfileManager.getInstance().getUserProfile().setNickName(userInfo.getString("NickName"));
            ProfileManager.getInstance().getUserProfile().setHeadUrl(userInfo.getString("HeadUrl"));
            ProfileManager.getInstance().getUserProfile().setSex(userInfo.getInt("Sex"));
            ProfileManager.getInstance().getUserProfile().setMobile(userInfo.optString("HandPhone"));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Sends an empty body; StatusCode 0 allows a nickname change and notifies the listener, any
     * other status forbids it, and a network error leaves the flag unchanged.
     */
    private void checkNickNameCanModify() {

        String urlString = RequestHelper.getInstance().getIsCanUpdateNickNameHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(new JSONObject(), urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                Log.i(TAG, "checkNickNameCanModify Success");
                try {
                    if (result.getInt("StatusCode") == 0) {
                        ProfileManager.getInstance().getUserIdentity().setNickNameCanModify(true);
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.NICKNAME_CANMODIFY, null, null);
                    } else {
                        ProfileManager.getInstance().getUserIdentity().setNickNameCanModify(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                Log.i(TAG, "checkNickNameCanModify Error");
            }
        });
    }

    /**
     * Sends the new nickname; on success the Data boolean becomes the new can-modify flag, the
     * profile nickname is updated and webview cookies are saved.
     */
    public void modifyNickName(final String newNickName) {
        JSONObject params = new JSONObject();
        try {
            params.put("NickName", newNickName);
        } catch (Exception ex) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.MODIFY_NICKNAME_FAILED, "parameters error", null);
        }
        String urlString = RequestHelper.getInstance().getUpdateNickNameHost();
        RequestHelper.getInstance().sendUserPostJsonRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                try {
                    if (result.getInt("StatusCode") != 0) {
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.MODIFY_NICKNAME_FAILED, result.getString("Message"), JsonUtil.converToHashTable(result));
                    } else {
                        ProfileManager.getInstance().getUserIdentity().setNickNameCanModify(result.getBoolean("Data"));
                        ProfileManager.getInstance().getUserProfile().setNickName(newNickName);
                        RequestGlobalData.getInstance().saveWebviewCookies();
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.MODIFY_NICKNAME_SUCCEED, "modify nickname success", null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.MODIFY_NICKNAME_FAILED, "result json error", null);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.MODIFY_NICKNAME_FAILED, "network error", null);
            }
        });
    }

    /**
     * Asks whether the account is bound to this channel's third-party type; the request is an
     * array holding one OAuth object, and the first Data entry's IsBindThirdAccount is read from
     * the reply.
     */
    public void getThirdBoundInfo() {

        JSONArray params = new JSONArray();
        try {
            JSONObject oauthInfo = new JSONObject();
            oauthInfo.put("PartnerAppID", ChannelConfigHelper.getInstance().getAppId());
            oauthInfo.put("UserType", getUserType());
            params.put(0, oauthInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String urlString = RequestHelper.getInstance().getGetThirdBoundInfoHost();
        RequestHelper.getInstance().sendUserPostJsonArrayRequest(params, urlString, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse response) {
                Log.i(TAG, "getThirdBoundInfo Success");
                try {
                    // Any non-zero status, unreadable reply or network error counts as not bound.
                    if (result.getInt("StatusCode") != 0) {
                        ProfileManager.getInstance().getThirdUserInfo().setHasBound(false);
                    } else {
                        JSONArray data = result.getJSONArray("Data");
                        ProfileManager.getInstance().getThirdUserInfo().setHasBound(data.getJSONObject(0).optBoolean("IsBindThirdAccount"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ProfileManager.getInstance().getThirdUserInfo().setHasBound(false);
                }
            }

            @Override
            public void onError(int statusCode, Exception ex, BaseResponse response) {
                Log.i(TAG, "getThirdBoundInfo Error");
                ProfileManager.getInstance().getThirdUserInfo().setHasBound(false);
            }
        });
    }

    /**
     * Missing keys give 0 or an empty string, and the values stay in use for every later login and
     * register call until this is called again.
     */
    public void setRegisterData(JSONObject jsonStatus) {
        try {
            this.mainGameId = jsonStatus.optInt("MainGameID");
            this.recommenderID = jsonStatus.optString("RecommenderID");
            this.utmSource = jsonStatus.optString("Utm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
