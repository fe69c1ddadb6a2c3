/*
 * Holder for a Wi-Fi state code and a signal level, both plain unchecked ints.
 */
package com.uc108.mobile.library.mcagent.struct;

public class GameWifiInfo {
    public int wifiState;
    public int wifiLevel;
}
