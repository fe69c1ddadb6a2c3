/*
 * Declares the platform plugin kind, adding only a PluginType id.
 */
package org.cocos2dx.plugin;

public interface InterfaceTcyPlatform extends InterfaceBase {

    public static final int PluginType = 0x0E;
}
