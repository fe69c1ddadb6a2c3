/*
 * Callback for share results: an error code with a message, a success code with an optional result
 * map, or a cancellation.
 */
package com.dallalia.mobile.comfunsharesdk;

import java.util.HashMap;

public interface DallaliaShareListener {
    int SHARE_ERROR = -1;

    int SHARE_SUCCESS = 1;

    void onError(int error, String msg);

    void onComplete(int result, HashMap<String, Object> map);

    void onCancel();
}
