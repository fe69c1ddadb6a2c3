/*
 * Callback for invite results: an error code with a message, a success code with a recipient
 * count, or a cancellation.
 */
package com.dallalia.mobile.comfunsharesdk;

public interface DallaliaInviteListener {

    int INVITE_ERROR = -1;

    int INVITE_SUCCESS = 1;

    void onError(int error, String msg);

    void onComplete(int result, int number);

    void onCancel();
}
