/*
 * Listener that receives an event as an org.json JSONObject.
 */
package com.dallalia.sdk.plugin.callback;

import org.json.JSONObject;

public interface Response {
	void OnListener(JSONObject eventObj);
}
