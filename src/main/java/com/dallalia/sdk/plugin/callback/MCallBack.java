/*
 * Generic completion callback carrying a code, a message and a map of values.
 */
package com.dallalia.sdk.plugin.callback;

import java.util.HashMap;

public interface MCallBack {
    void onCompleted(int code, String msg, HashMap<String, Object> param);
}
