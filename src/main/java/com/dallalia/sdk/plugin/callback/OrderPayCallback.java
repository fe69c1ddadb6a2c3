/*
 * Receives payment results as one of the codes below, numbered from 1, plus a message and extras.
 */
package com.dallalia.sdk.plugin.callback;

import java.util.Hashtable;

public interface OrderPayCallback {

    int PAY_SUCCESSED = 1;
    int PAY_FAILED = 2;
    int PAY_UNECPECTED = 3;
    int PAY_CANCELED = 4;
    int PAY_CLOSED = 5;

    void onPayResult(int code, String msg , Hashtable<String , String> extra);
}
