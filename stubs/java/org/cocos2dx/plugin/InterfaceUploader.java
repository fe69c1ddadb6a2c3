// Stand-in for cocos2d-x plugin-x's InterfaceUploader (org.cocos2dx.plugin).
package org.cocos2dx.plugin;

public interface InterfaceUploader extends InterfaceBase {
    void avatarUpload(int handler);
}
