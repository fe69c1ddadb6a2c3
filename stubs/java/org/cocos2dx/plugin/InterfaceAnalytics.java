// Stand-in for cocos2d-x plugin-x's InterfaceAnalytics (org.cocos2dx.plugin).
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAnalytics extends InterfaceBase {
    void logEvent(String eventId, Hashtable<String, String> paramMap);
}
