// Stand-in for cocos2d-x plugin-x's PushWrapper (org.cocos2dx.plugin): hands a push result to the game (GameLog).
package org.cocos2dx.plugin;

import java.util.Hashtable;

public class PushWrapper {
    public static void onActionResult(InterfacePush adapter, int code, Hashtable<String, Object> msg) {
        GameLog.log("PushWrapper.onActionResult", "code", code, "msg", msg);
    }
}
