// Stand-in for cocos2d-x plugin-x's InterfacePush (org.cocos2dx.plugin).
package org.cocos2dx.plugin;

public interface InterfacePush extends InterfaceBase {
}
