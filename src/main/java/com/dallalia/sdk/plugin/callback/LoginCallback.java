/*
 * Receives login outcomes: the code is one of the constants below, starting at 0, with a message
 * and string extras.
 */
package com.dallalia.sdk.plugin.callback;

import java.util.Hashtable;

public interface LoginCallback {

    int LOGIN_SUCCESSED = 0;
    int LOGIN_FAILED = 1;
    int LOGIN_CANCELED = 2;
    int LOGIN_INDURATION = 3;
    int LOGIN_EXCEPTION = 4;

    void OnActionResult(int code, String message, Hashtable<String, String> extras);
}
