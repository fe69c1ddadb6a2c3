// Stand-in for cocos2d-x plugin-x's AdsWrapper (org.cocos2dx.plugin): hands an ad result to the game (GameLog).
package org.cocos2dx.plugin;

public class AdsWrapper {
    public static void onAdSdkResult(InterfaceAds adapter, int code, String msg, int errorCode) {
        GameLog.log("AdsWrapper.onAdSdkResult", "code", code, "msg", msg, "errorCode", errorCode);
    }
}
