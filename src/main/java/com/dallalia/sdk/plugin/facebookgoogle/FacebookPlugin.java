/*
 * Binds Facebook login and Google Play billing to the host SDK's plugin interface. InitInActivity
 * starts billing through the GooglePayPlugin singleton, caches any still-active Facebook token and
 * user id, and then registers one login callback. That callback reports success, cancel or failure
 * to onChannelLogined on the manager's plugin. Login, logout and account switch go through
 * LoginManager, and logout and account switch clear the static token and userID that the getters
 * return. Payments, product lookup and consumption are handed to GooglePayPlugin, while
 * onFacebookLogined fetches the user's app requests and passes the first one for this app back
 * through the listener wrapper.
 */
package com.dallalia.sdk.plugin.facebookgoogle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallalia.mobile.comfunsharesdk.FacebookCallbackManager;
import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.plugin.DallaliaListenerWrapper;
import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.dallalia.sdk.plugin.ConfigInfo;
import com.dallalia.sdk.plugin.PluginProtocol;
import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;
import com.dallalia.sdk.plugin.callback.LoginCallback;
import com.dallalia.sdk.plugin.callback.LogoutCallback;
import com.dallalia.sdk.profile.ProfileManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责初始化Facebook SDK，并转发一些Facebook的API到外部
 */

public class FacebookPlugin extends PluginProtocol {

    /**
     * Value returned by getUserType for this channel.
     */
    public static int USERTYPE_FACEBOOK = 50;

    /**
     * The user id and the token below are static caches shared by all instances. They are filled
     * from the current AccessToken at init or on login success, and set to null by logout and
     * accountSwitch.
     */
    private static String userID;
    private static String token;
    /**
     * Becomes true once user_friends is seen on the current token or on a login result. It is
     * reset to false when a fresh login dialog is started, and onFacebookLogined reads it.
     */
    private boolean USE_FREIND_PERMISSION = false;
    /**
     * Set when a login completes through the callback registered here; nothing in this class
     * resets it.
     */
    private boolean USE_SDK_LOGIN = false;
    /**
     * StatusCode value put in the error table for login failures that are not retried.
     */
    private static String FACEBOOK_LOGIN_ERROR = "100000";

    /**
     * Used to launch the login dialog, start the purchase flow and read the app id resource, so
     * those calls need InitInActivity to have run first.
     */
    private Activity mActivity;


    /**
     * The CallbackManager comes from a shared holder, so the one the login callback is registered
     * on is the same one that onActivityResult feeds.
     */
    private CallbackManager getCallbackManager() {
        return FacebookCallbackManager.getInstance().getCallbackManager();
    }

    @Override
    public void InitInActivity(Context activityContext, ConfigInfo configInfo) {
        // The cast assumes the context passed in is an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) activityContext;

        // Creates the billing client and starts its connection; the owned-purchase and product
        // queries run once setup succeeds.
        GooglePayPlugin.getInstance().init(mActivity);

        //Facebook相关初始化
        if (AccessToken.isCurrentAccessTokenActive()) {

            // A session still active from earlier is cached here, so the getters return values
            // before any login call.
            token = AccessToken.getCurrentAccessToken().getToken();
            userID = AccessToken.getCurrentAccessToken().getUserId();

            // Scans every granted permission; a match on user_friends enables the friends path in
            // onFacebookLogined.
            for (String permission : AccessToken.getCurrentAccessToken().getPermissions()) {
                if (permission.equals("user_friends")) {
                    USE_FREIND_PERMISSION = true;
                }
            }
        }

        // Login results reach this callback only when onActivityResult forwards the login
        // activity's result to the same CallbackManager.
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                USE_SDK_LOGIN = true;
                token = AccessToken.getCurrentAccessToken().getToken();
                userID = AccessToken.getCurrentAccessToken().getUserId();

                // Only the recently granted permissions are checked on this path, so the flag set
                // to false in thirdAccountLogin is raised again only if user_friends appears among
                // them.
                for (String permission : loginResult.getRecentlyGrantedPermissions()) {
                    if (permission.equals("user_friends")) {
                        USE_FREIND_PERMISSION = true;
                    }
                }

                // Success is reported with null info tables; the cached token and user id are
                // available through getThirdAccessToken and getThirdUserId.
                DallaliaSDKManager.getInstance().getPlugin().onChannelLogined(LoginCallback.LOGIN_SUCCESSED, "login successed", null, null);
            }

            @Override
            public void onCancel() {
                DallaliaSDKManager.getInstance().getPlugin().onChannelLogined(LoginCallback.LOGIN_CANCELED, "login canceled", null, null);
            }

            @Override
            public void onError(final FacebookException e) {
                // An authorization error while a token still exists triggers a logout and a new
                // login dialog instead of a failure report. After logOut the token is null, so a
                // second such error falls through to the failure branch.
                if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {//授权失败且仍有token时重新登录
                    FacebookPlugin.this.thirdAccountTryLogAgain();
                } else {
                    // Failure carries the exception text as the message and FACEBOOK_LOGIN_ERROR
                    // under StatusCode.
                    Hashtable<String, String> errorInfo = new Hashtable<>();
                    errorInfo.put("StatusCode", FacebookPlugin.FACEBOOK_LOGIN_ERROR);
                    DallaliaSDKManager.getInstance().getPlugin().onChannelLogined(LoginCallback.LOGIN_FAILED, e.toString(), errorInfo, null);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must be forwarded so the Facebook login result reaches the callback registered in
        // InitInActivity.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void InitInApplication(Context applicationContext) {
        super.InitInApplication(applicationContext);
    }

    /**
     * The start activity only hands control to the game activity; no Facebook or billing setup
     * happens here.
     */
    @Override
    public void InitInStartActivity(Activity startActivity, ConfigInfo configInfo) {
        //通知SDK切换到游戏主Activity
        DallaliaPluginWrapper.SwitchToGameActivity(startActivity);

    }

    @Override
    public boolean isLogined() {
        // Requires both an unexpired Facebook token and a signed-in profile; isThirdTokenActive
        // checks the token alone.
        return AccessToken.isCurrentAccessTokenActive() && ProfileManager.getInstance().hasSignedIn();
    }

    @Override
    public boolean isThirdTokenActive() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    @Override
    public void thirdAccountTryLogAgain() {
        //Facebook客户端登出后重新登录一次
        LoginManager.getInstance().logOut();

        // After logOut the current token is gone, so thirdAccountLogin skips its early-success
        // branch and opens the login dialog.
        thirdAccountLogin();
    }

    @Override
    public void thirdAccountLogin() {
        //防止重复执行登录操作
        if (AccessToken.isCurrentAccessTokenActive()) {
            // An active token short-circuits to an immediate success report, so repeated calls do
            // not open a second dialog.
            DallaliaSDKManager.getInstance().getPlugin().onChannelLogined(LoginCallback.LOGIN_SUCCESSED, "login success", null, null);
            return;
        }

        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        LoginManager.getInstance().logInWithReadPermissions(mActivity, permissionNeeds);

        // Cleared after the dialog is launched; the success callback sets it again if user_friends
        // is among the newly granted permissions.
        USE_FREIND_PERMISSION = false;
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
        // Clears both static caches in one chained assignment before the host is notified.
        token = userID = null;

        // The inherited userLogout runs before the logout result is reported.
        userLogout();
        DallaliaSDKManager.getInstance().getPlugin().onChannelLogouted(LogoutCallback.LOGOUT_SUCCESSED, "logout success", null);
    }

    @Override
    public void accountSwitch() {
        LoginManager.getInstance().logOut();
        token = userID = null;

        userLogout();
        // Same teardown as logout, but reported with ACCOUNT_SWITCHED.
        DallaliaSDKManager.getInstance().getPlugin().onChannelLogouted(LogoutCallback.ACCOUNT_SWITCHED, "logout success", null);

    }

    @Override
    public void destroy() {
        userLogout();
    }

    @Override
    public void OnPayOrder(Hashtable<String, String> info) {
        Log.d("TDX", info.toString());

        // A missing key yields null, which is passed to startPay unchanged.
        String productId = info.get("res_client_store_product_id");
        String payload = info.get("res_client_developer_pay_load");

        try {
            GooglePayPlugin.getInstance().startPay(mActivity, productId, payload);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GooglePay", "caught exception when start pay activity");
            // Reports code 2 with "pay failed", the same code GooglePayPlugin uses for its own
            // failures.
            DallaliaSDKManager.getInstance().getPlugin().onChannelPayed(2, "pay failed", null);
        }
    }

    @Override
    public void expireToken() {
        // Logs out of Facebook only; unlike logout, the cached token and userID are left as they
        // are.
        LoginManager.getInstance().logOut();
    }

    @Override
    public String getThirdAccessToken() {
        return token;
    }

    @Override
    public String getThirdUserId() {
        return userID;
    }

    @Override
    public int getUserType() {
        return USERTYPE_FACEBOOK;
    }

    @Override
    public void onFacebookLogined() {
        // With user_friends granted the inherited handling runs. Without it, a listener event is
        // sent only when no login completed through this plugin's callback. Requests are fetched
        // in every case.
        if (USE_FREIND_PERMISSION) {
            super.onFacebookLogined();
        } else if (!USE_SDK_LOGIN) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.UPDATE_FACEBOOKFRIEND_NEEDSDKLOGIN, "addFacebookFriend token invalid", null);
        }

        getAllRequests();
    }


    private void deleteRequest(String request) {
        // Deletes the app request by its id with the current token; the response is ignored.
        GraphRequest graphRequest = GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), request, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

            }
        });
        graphRequest.executeAsync();
    }

    private static final String REQUESTS_ENDPOINT = "/me/apprequests";

    private void getAllRequests() {
        // Without an active token no query is made and no requests callback is sent.
        if (!AccessToken.isCurrentAccessTokenActive()) {
            return;
        }

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), REQUESTS_ENDPOINT, null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {


                // The callback runs when the asynchronous Graph request completes.
                FacebookPlugin.this.dealGetRequestsCallback(response);
            }
        });
        graphRequest.executeAsync();
    }

    private void dealGetRequestsCallback(GraphResponse response) {
        // valid marks that a matching request was found. The callback is sent from finally only
        // when it is true, even if a later parse step throws.
        boolean valid = false;
        Hashtable<String, String> callbackParams = new Hashtable<>();

        try {
            JSONObject jsonObject = response.getJSONObject();
            JSONArray requestArray = jsonObject.getJSONArray("data");

            // Every request belonging to this app is deleted, but only the first match's fields go
            // into callbackParams. Example: three requests, two of them for this app, give two
            // deletes and one callback built from the first match.
            for (int i = 0; i < requestArray.length(); i++) {
                //只把第一个邀请返回给游戏，本游戏的邀请全部删除
                JSONObject request = requestArray.getJSONObject(i);
                //需要检查该request是不是自己游戏的request
                String appid = request.getJSONObject("application").getString("id");
                // Requests whose application id differs from the facebook_app_id resource are left
                // untouched.
                if (appid.equals(mActivity.getResources().getString(R.string.facebook_app_id))) {
                    deleteRequest(request.getString("id"));

                    if (!valid) {
                        valid = true;
                        callbackParams.put("appid", appid);
                        // getString throws if from, to or created_time is absent. Because valid is
                        // already true at that point, finally still sends the callback with the
                        // fields put so far.
                        callbackParams.put("fromid", request.getJSONObject("from").getString("id"));
                        callbackParams.put("toid", request.getJSONObject("to").getString("id"));
                        // optString yields an empty string when message or data is absent, instead
                        // of throwing.
                        callbackParams.put("message", request.optString("message"));
                        callbackParams.put("data", request.optString("data"));
                        callbackParams.put("time", request.getString("created_time"));

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (valid) {
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.GET_ALL_FACEBOOK_REQUESTS, "get all requests", callbackParams);
            }
        }
    }

    @Override
    public JSONObject getProductInfo(String productId) {
        // Returns null until a product query has loaded details for that id.
        return GooglePayPlugin.getInstance().getProductInfo(productId);
    }

    @Override
    public void consumePurchase(String purchaseInfo) {
        // Expects the string that was reported through onChannelPayed on a successful purchase.
        GooglePayPlugin.getInstance().consumePurchase(purchaseInfo);
    }


    public String getSDKVersion() {
        return "1.0.0.0.1";
    }

    /**
     * No exit flow runs here, so the given callback is not invoked.
     */
    @Override
    public void waitingForExit(LogoutCallback logoutCallback) {

    }
}
