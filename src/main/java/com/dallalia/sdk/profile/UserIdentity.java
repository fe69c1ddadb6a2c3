/*
 * Keeps the user's session state in memory: tokens, a per-game token map, a set of user names that
 * must enter a verification code, and many account flags read and written through plain getters
 * and setters. Setting the access token also files it under the current game id taken from the
 * shared ProfileManager, so getAccessTokenByGameID can later return it for that game. isLogined
 * looks at the shared UserProfile's user name rather than at any field here. No setter validates
 * its value, and nothing here is synchronized.
 */
package com.dallalia.sdk.profile;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashSet;

public class UserIdentity {
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000. The L suffix makes the product a long.
     */
    public static final long EXPIRESIN = 60 * 60 * 1000L;
    /**
     * The three states of canUpdateState, which starts at NO_SEND.
     */
    public static final int NO_SEND = 0;
    public static final int SENDING = 1;
    public static final int HAD_SEND = 2;
    private static String TAG = "dallaliaDemo";
    /**
     * 判断用户昵称是否可以修改
     */
    private boolean nickNameCanModify;
    /**
     * 是否是首次登录棋牌
     */
    private boolean isGuestFirstLogin;
    /**
     * 登录成功后的accesstoken
     */
    private String accessToken;
    /**
     * 是否需要显示loading信息
     */
    private boolean isShowLoading;

    public boolean isAllowModifyUsername() {
        return isAllowModifyUsername;
    }

    public void setAllowModifyUsername(boolean isAllowModifyUsername) {
        this.isAllowModifyUsername = isAllowModifyUsername;
    }

    //是否允许更改用户名
    private boolean isAllowModifyUsername;
    private String messagerToken;

    /**
     * 面向各个游戏的accesstoken
     */
    private SparseArray<String> accessTokenArray;
    private boolean isRegisteredByOneKey;
    //是否需要实名认证
    private boolean isRealNameApprove;
    public boolean isMobilePhoneBound() {
        return isMobilePhoneBound;
    }

    public void setMobilePhoneBound(boolean isMobilePhoneBound) {
        this.isMobilePhoneBound = isMobilePhoneBound;
    }

    public boolean isRegisteredByOneKey() {
        return isRegisteredByOneKey;
    }

    public void setRegisteredByOneKey(boolean isRegisteredByOneKey) {
        this.isRegisteredByOneKey = isRegisteredByOneKey;
    }

    //是否已经绑定过手机号
    private boolean isMobilePhoneBound;
    /**
     * 登录成功后的Signintoken
     */
    private String signInToken;
    /**
     * 判断上次登录是否成功
     */
    private boolean isLastLoginSucceed;
    /**
     * 判断注册成功后，自动登录游戏是否成功
     */
    private boolean isBackgroundLoginFailed;
    /**
     * 用户登录成功是否需要回调
     */
    private boolean isNeedCallBack;
    /**
     * 是否可以手机快捷登录，这个标志会影响UI界面
     */
    private boolean isMobilePhoneSignInEnabled;
    /**
     * 是否是同裁云用户，用来决定使用的账号登录游戏
     */
    private boolean isTcyAccount;
    /**
     * 需要输入验证码的用户
     */
    private HashSet<String> needVerifyUserSet;
    /**
     * 是否新用户注册，用来决定登录后跳转至完善资料还是游戏
     */
    private boolean isNewUser;
    /**
     * 是否已经绑定邮箱
     */
    private boolean isEmailBound;
    /**
     * 是否需要强制修改密码
     */
    private boolean passwordIsModified;
    /**
     * 更新状态（NO_SEND / SENDING / HAD_SEND）
     */
    private int canUpdateState;
    /**
     * 上次登陆的时间戳
     */
    private long lastLoginTimeMillis;
    /**
     * 设置密保
     * 安全管理界面"邮箱与密保卡设置"的"手机密保卡"状态ID
     */
    private boolean hasSecuredPassword;

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    /**
     * 过期时间
     */
    private long expiresIn;

    public boolean isTcyAccount() {
        return isTcyAccount;
    }

    public void setTcyAccount(boolean isTcyAccount) {
        this.isTcyAccount = isTcyAccount;
    }

    /**
     * 默认构造方法
     */
    public UserIdentity() {
        // By default the last login counts as succeeded, a sign-in callback is wanted and the
        // account is treated as a Tcy account. The other flags keep Java's false, the tokens stay
        // null, and lastLoginTimeMillis and expiresIn are zero. The set and map are created here
        // so that later add, get and put calls never meet a null collection.
        isLastLoginSucceed = true;
        nickNameCanModify = false;
        isGuestFirstLogin = false;
        isShowLoading=false;
        isBackgroundLoginFailed = false;
        isNeedCallBack = true;
        isTcyAccount = true;
        canUpdateState = NO_SEND;
        needVerifyUserSet = new HashSet<String>();
        accessTokenArray = new SparseArray<String>();
        lastLoginTimeMillis = 0l;
        expiresIn = 0l;
    }

    public boolean isMobilePhoneSignInEnabled() {
        return isMobilePhoneSignInEnabled;
    }

    public void setMobilePhoneSignInEnabled(boolean isMobilePhoneSignInEnabled) {
        this.isMobilePhoneSignInEnabled = isMobilePhoneSignInEnabled;
    }

    public boolean isEmailBound() {
        return isEmailBound;
    }

    public void setEmailBound(boolean isEmailBound) {
        this.isEmailBound = isEmailBound;
    }

    public boolean isHasSecuredPassword() {
        return hasSecuredPassword;
    }

    public void setHasSecuredPassword(boolean hasSecuredPassword) {
        this.hasSecuredPassword = hasSecuredPassword;
    }

    /**
     * 获取用户的access_token
     *
     * @return
     */
    public String getAccessToken() {
        // ProfileManager.hasSignedIn reads this and treats any non-null value, even an empty
        // string, as signed in.
        return accessToken;
    }

    /**
     * 获取用户各个游戏平台的accesstoken
     *
     * @return accessToken
     */
    public String getAccessTokenByGameID(int gameID) {
        // SparseArray.get returns null when no token has been stored for this game id, including
        // before any setAccessToken call.
        String accessToken = accessTokenArray.get(gameID);
        return accessToken;
    }
    /**
     * 设置用户的access_token
     *
     * @param accessToken
     */
    public void setAccessToken(String accessToken) {
        // The token goes into two places: the session field, and the per-game map under the game
        // id from ProfileManager's AppInfo, so ProfileManager.getInstance() must be usable here. A
        // null token makes hasSignedIn false and stores null under that game id, which
        // getAccessTokenByGameID also returns as null.
        this.accessToken = accessToken;
        this.accessTokenArray.put(ProfileManager.getInstance().getAppInfo().getGameId(), accessToken);
    }

    public String getSignInToken() {
        return signInToken;
    }

    public void setSignInToken(String signInToken) {
        this.signInToken = signInToken;
    }

    /**
     * 获取上次登录的结果
     *
     * @return
     */
    public boolean isLastLoginSucceed() {
        return isLastLoginSucceed;
    }

    /**
     * 设置上次登录的结果
     *
     * @param isSucceed
     */
    public void setLastLoginSucceed(boolean isSucceed) {
        this.isLastLoginSucceed = isSucceed;
    }

    /**
     * 需要验证码的user
     *
     * @param name
     */
    public void addNeedVerifyCodeUser(String name) {
        // Set semantics apply: adding the same name twice keeps one entry, and a single
        // removeNeedVerifyCodeUser call then clears it.
        needVerifyUserSet.add(name);
    }

    /**
     * 判断用户是否需要验证码登录
     *
     * @param name
     * @return
     */
    public boolean isNeedVerifyCode(String name) {
        // Names are compared with String.equals, so the match is case-sensitive.
        return needVerifyUserSet.contains(name);
    }

    /**
     * 移除需要验证码的user
     *
     * @param name
     */
    public void removeNeedVerifyCodeUser(String name) {
        // Removing a name that was never added does nothing.
        needVerifyUserSet.remove(name);
    }

    /**
     * 密码是否被修改过
     *
     * @return
     */
    public boolean isPasswordIsModified() {
        return passwordIsModified;
    }

    public void setPasswordIsModified(boolean passwordIsModified) {
        this.passwordIsModified = passwordIsModified;
    }

    public boolean isNickNameCanModify() {
        return nickNameCanModify;
    }

    public void setNickNameCanModify(boolean nickNameCanModify) {
        this.nickNameCanModify = nickNameCanModify;
    }

    public boolean isGuestFirstLogin() {
        return isGuestFirstLogin;
    }

    public void setGuestFirstLogin(boolean isGuestFirstLogin) {
        this.isGuestFirstLogin = isGuestFirstLogin;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    /**
     * @deprecated 暂时不使用此属性
     * @return
     */
    @Deprecated
    public boolean isRealNameApprove() {
        return isRealNameApprove;
    }

    public void setRealNameApprove(boolean isRealNameApprove) {
        this.isRealNameApprove = isRealNameApprove;
    }

    public boolean isBackgroundLoginFailed() {
        return isBackgroundLoginFailed;
    }

    public void setBackgroundLoginFailed(boolean isBackgroundLoginFailed) {
        this.isBackgroundLoginFailed = isBackgroundLoginFailed;
    }

    public boolean isNeedCallBack() {
        return isNeedCallBack;
    }

    public void setNeedCallBack(boolean isNeedCallBack) {
        this.isNeedCallBack = isNeedCallBack;
    }

    public boolean isLogined() {
        UserProfile userProfile = ProfileManager.getInstance().getUserProfile();
        // Returns true only for a non-null, non-empty user name on the shared profile. Unlike
        // ProfileManager.hasSignedIn, an access token alone does not count here.
        if (userProfile.getUsername() != null && !TextUtils.isEmpty(userProfile.getUsername())) {
            return true;
        }
        return false;
    }

    public int getCanUpdateState() {
        return canUpdateState;
    }

    /**
     * There is no range check: values other than NO_SEND, SENDING and HAD_SEND are stored as
     * given.
     */
    public void setCanUpdateState(int canUpdateState) {
        this.canUpdateState = canUpdateState;
    }

    public long getLastLoginTimeMillis() {
        return lastLoginTimeMillis;
    }

    public void setLastLoginTimeMillis(long lastLoginTimeMillis) {
        this.lastLoginTimeMillis = lastLoginTimeMillis;
    }

    public void setMessagerToken(String messagerToken) {
        this.messagerToken = messagerToken;
        // Only a fixed message is logged, and only for a non-null token, so the token value never
        // reaches the log. Setting null clears the field silently.
        if (messagerToken != null) {
            Log.d(TAG, "messager token set");
        }
    }

    public String getMessagerToken() {
        return messagerToken;
    }
}
