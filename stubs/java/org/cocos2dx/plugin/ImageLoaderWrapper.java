// Stand-in for cocos2d-x plugin-x's ImageLoaderWrapper (org.cocos2dx.plugin): hands an image result to the game (GameLog).
package org.cocos2dx.plugin;

public class ImageLoaderWrapper {
    public static void onImageLoaderLoadOnlineResult(InterfaceImageLoader adapter, String session, int status, String path) {
        GameLog.log("ImageLoaderWrapper.onImageLoaderLoadOnlineResult", "session", session, "status", status, "path", path);
    }
}
