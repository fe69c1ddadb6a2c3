/*
 * Delivers third-party user info on success; failures arrive through the inherited onFaile.
 */
package com.dallalia.sdk.plugin.callback;

import com.dallalia.sdk.profile.ThirdUserInfo;

public interface ObtainThirdUserInfoCallBack extends OtherEventCallBack{
    public void onSuccess(ThirdUserInfo info);
}
