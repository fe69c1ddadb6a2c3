/*
 * Holds the parameters an app launch carries: four int codes plus content and extra strings. The
 * full constructor assigns them in order, and the empty one leaves both strings null. The start
 * tests expect content to hold the launch Intent's data string.
 */
package com.uc108.mobile.library.mcagent.struct;

public class LaunchParamInfo {
    public int type;
    public int subtype;
    public int source;
    public int destination;
    public String content;
    public String extra;

    public LaunchParamInfo() {
    }

    public LaunchParamInfo(int type, int subtype, int source, int destination, String content, String extra) {
        this.type = type;
        this.subtype = subtype;
        this.source = source;
        this.destination = destination;
        this.content = content;
        this.extra = extra;
    }
}
