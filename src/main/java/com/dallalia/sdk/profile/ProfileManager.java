/*
 * Holds one process-wide set of profile objects, created eagerly when the class loads. Every
 * caller gets the same UserProfile, UserIdentity, AppInfo and ThirdUserInfo instances, so a change
 * made through one getter is seen everywhere. Sign-in state is read from the shared identity's
 * access token.
 */
package com.dallalia.sdk.profile;

import android.content.Context;

import com.dallalia.sdk.core.AppInfo;
import com.dallalia.sdk.core.GlobalDataCenter;

public class ProfileManager {
    private UserProfile userProfile;
    private UserIdentity userIdentity;
    private AppInfo appInfo;
    private ThirdUserInfo thirdUserInfo;
    /**
     * Built during class initialization, so getInstance never returns null and needs no locking.
     */
    private static ProfileManager instance = new ProfileManager();

    private ProfileManager() {
        userProfile = new UserProfile();
        userIdentity = new UserIdentity();
        appInfo = new AppInfo();
        thirdUserInfo = new ThirdUserInfo();
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    public void initializeManager(Context context) {

    }

    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    public UserIdentity getUserIdentity() {
        return this.userIdentity;
    }

    public AppInfo getAppInfo() {
        return this.appInfo;
    }

    public ThirdUserInfo getThirdUserInfo() {
        return this.thirdUserInfo;
    }

    public Context getApplicationContext() {
        return GlobalDataCenter.applicationContext;
    }

    public boolean hasSignedIn() {
        return getUserIdentity().getAccessToken() != null;
    }
}
