/*
 * Receives the key-value data payload of each incoming push message.
 */
package com.dallalia.mobile.messager;

import java.util.Map;

public interface DallaliaMessagerCallbackListener {
    void handleMessageData(Map<String, String> data);
}
