// Stand-in for cocos2d-x plugin-x's UploaderWrapper (org.cocos2dx.plugin): hands an upload result to the game (GameLog).
package org.cocos2dx.plugin;

public class UploaderWrapper {
    public static void onUploadFile(InterfaceUploader adapter, int handler, String event, Object msg) {
        GameLog.log("UploaderWrapper.onUploadFile", "handler", handler, "event", event, "msg", msg);
    }
}
