/*
 * Groups several device identifier strings, each starting empty rather than null.
 */
package com.uc108.mobile.mdevicebase.struct;

public class HardwareInfo {
    public String androidID = "";
    public String macAddress = "";
    public String deviceID = "";
    public String hallUniqueID = "";
    public String newDeviceID = "";
}
