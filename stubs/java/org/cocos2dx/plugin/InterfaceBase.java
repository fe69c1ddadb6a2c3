// Stand-in for cocos2d-x plugin-x's InterfaceBase (org.cocos2dx.plugin): what every plug-in implements.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceBase {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();
}
