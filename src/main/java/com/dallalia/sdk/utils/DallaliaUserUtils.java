/*
 * Caches the last guest and Facebook user records from UserApi in static fields and writes new
 * ones back. The getters load a cache lazily when it is null and return a new empty UserInfo
 * instead of null, while init and freshUserInfo reload both caches unconditionally.
 */
package com.dallalia.sdk.utils;

import com.dallalia.sdk.plugin.AppProtocol;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

public class DallaliaUserUtils {
    private static UserInfo lastLoginGuest;
    private static UserInfo lastLoginFacebook;

    public static void init() {
        lastLoginGuest = UserApi.getLastGuestInfo();
        lastLoginFacebook = UserApi.getLastFacebookInfo();
    }

    /**
     * The guest record's type is used as an index into AppProtocol.LOGINTYPE.values(); when it
     * maps to the Facebook login type, the Facebook record is returned instead.
     */
    public static UserInfo getLastUserInfo() {
        UserInfo userInfo = getLastGuestInfo();
        if (AppProtocol.LOGINTYPE.values()[userInfo.getType()] == AppProtocol.LOGINTYPE.LOGINTYPE_FACEBOOK) {
            userInfo = getLastFacebookInfo();
        }
        return userInfo;
    }

    public static UserInfo getLastGuestInfo() {
        if (lastLoginGuest == null) {
            lastLoginGuest = UserApi.getLastGuestInfo();
        }
        return lastLoginGuest != null ? lastLoginGuest : new UserInfo();
    }

    public static UserInfo getLastFacebookInfo() {
        if (lastLoginFacebook == null) {
            lastLoginFacebook = UserApi.getLastFacebookInfo();
        }
        return lastLoginFacebook != null ? lastLoginFacebook : new UserInfo();
    }

    public static void freshUserInfo() {
        lastLoginGuest = UserApi.getLastGuestInfo();
        lastLoginFacebook = UserApi.getLastFacebookInfo();
    }

    /**
     * A user with id 0 is always cached as a guest, whatever its type.
     */
    private static void setLastLoginUser(final UserInfo user) {
        if (user.getUserId() != 0 && (AppProtocol.LOGINTYPE.values()[user.getType()] == AppProtocol.LOGINTYPE.LOGINTYPE_FACEBOOK)) {

            lastLoginFacebook = user;
        } else {
            lastLoginGuest = user;
        }
    }

    /**
     * The cache is updated before UserApi saves, so it holds the new user even if the save throws;
     * the exception is printed and not passed on.
     */
    public static void setUserNameAndPassword(final UserInfo userInfo, boolean isGuestAccountType) {
        try {
            if (!isGuestAccountType) {
                lastLoginFacebook = userInfo;
                UserApi.saveFacebookInfo(userInfo);
            } else {
                lastLoginGuest = userInfo;
                UserApi.saveGuestInfo(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
