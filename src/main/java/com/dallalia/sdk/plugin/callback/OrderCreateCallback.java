/*
 * Receives order creation results: success is 0, other outcomes are negative, with a message and
 * extras.
 */
package com.dallalia.sdk.plugin.callback;

import java.util.Hashtable;

public interface OrderCreateCallback {

    int ORDER_CREATE_SUCCEED = 0;
    int ORDER_CREATE_DURATION = -1;
    int ORDER_CREATE_FAILED = -2;
    int ORDER_CREATE_EXCEPTION = -3;

    void OnCreateResult(int code, String message , Hashtable<String, String> extras);
}
