/*
 * Public entry point for the user library, delegating each call to UserUtils. The save and
 * last-info pairs choose the guest flag passed down: saveGuestInfo and getLastGuestInfo pass true,
 * and the Facebook variants pass false. saveUserInfo and getLastUserInfo use the one-argument
 * forms, which also pass true. init must come first, because before it the save, list, last-info
 * and delete calls return empty results or do nothing.
 */
package com.uc108.mobile.tcy.userlibrary;

import android.content.Context;

import java.util.ArrayList;

public class UserApi {
    public static void init(Context context, boolean useFacebookLogon) {
        UserUtils.init(context, useFacebookLogon);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UserUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void saveUserInfo (UserInfo info) {
        UserUtils.saveUserInfoEx(info);
    }

    public static void saveGuestInfo (UserInfo info) {
        UserUtils.saveUserInfoEx(info,true);
    }

    public static void saveFacebookInfo (UserInfo info) {
        UserUtils.saveUserInfoEx(info,false);
    }

    public static ArrayList<UserInfo> getUserInfos() {
        return UserUtils.getUserInfoListEx();
    }

    public static UserInfo getLastUserInfo () {
        return UserUtils.getLastUserInfoEx();
    }

    public static UserInfo getLastGuestInfo () {
        return UserUtils.getLastUserInfoEx(true);
    }

    public static UserInfo getLastFacebookInfo () {
        return UserUtils.getLastUserInfoEx(false);
    }

    public static void deleteUser (String name) {
        UserUtils.deleteUserEx(name);
    }

    public static String getEncryptedUserName(String name) {
        return  UserUtils.getEncryptedUserName(name);
    }

    public static String getEncryptedPassword(String pwd) {
        return UserUtils.getEncryptedPassword(pwd);
    }
}
