/*
 * Receives logout results: confirm, cancel, or other events with a flag, message and extras; its
 * constants start at 1.
 */
package com.dallalia.sdk.plugin.callback;

import java.util.Hashtable;

public interface LogoutCallback {

    int LOGOUT_SUCCESSED = 1;
    int LOGOUT_FAILED = 2;
    int ACCOUNT_SWITCHED = 3;

    void onConfirm();
    void onCancel();
    void onOtherEvent(boolean confiredlogout, String message, Hashtable<String, String> extras);
}
