// Stand-in for cocos2d-x plugin-x's InterfaceAds (org.cocos2dx.plugin).
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds extends InterfaceBase {
    void showAds(Hashtable<String, String> info, int pos);

    void hideAds(Hashtable<String, String> info);

    void queryPoints();

    void spendPoints(int points);
}
