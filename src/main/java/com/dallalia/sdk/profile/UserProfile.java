/*
 * Plain holder of a user's profile fields, each set one at a time. String fields start as empty
 * strings rather than null. The third-party token is not stored here; it is read from the SDK
 * manager's plugin each time it is asked for.
 */
package com.dallalia.sdk.profile;

import com.dallalia.sdk.DallaliaSDKManager;

public class UserProfile {
    /**
     * Stays 0 until setUserId is called.
     */
    private int userId;
    private String nickName = "";
    private String headUrl = "";
    private int sex;
    private int userType;
    private String mobile = "";
    private String username = "";

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    // the third user's token is the one the channel plug-in holds
    public String getThirdUserToken() {
        // No caching: each call asks the plugin again, so a token the plugin refreshes is seen at
        // once.
        return DallaliaSDKManager.getInstance().getPlugin().getThirdAccessToken();
    }

    public String getUsername() {
        return username;
    }
}
