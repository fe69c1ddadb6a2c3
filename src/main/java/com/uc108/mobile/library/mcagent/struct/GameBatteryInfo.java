/*
 * Holder for a battery state code and a battery level, both plain unchecked ints.
 */
package com.uc108.mobile.library.mcagent.struct;

public class GameBatteryInfo {
    public int batteryState;
    public int batteryLevel;
}
