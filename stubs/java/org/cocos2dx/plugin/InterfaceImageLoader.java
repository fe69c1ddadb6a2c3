// Stand-in for cocos2d-x plugin-x's InterfaceImageLoader (org.cocos2dx.plugin).
package org.cocos2dx.plugin;

public interface InterfaceImageLoader extends InterfaceBase {
}
