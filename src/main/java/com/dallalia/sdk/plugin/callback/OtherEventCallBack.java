/*
 * Failure callback carrying an error code and message; ObtainThirdUserInfoCallBack extends it.
 */
package com.dallalia.sdk.plugin.callback;

public interface OtherEventCallBack {
    public void onFaile(int code, String msg);
}
