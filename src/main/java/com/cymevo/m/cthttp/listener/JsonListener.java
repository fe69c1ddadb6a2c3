/*
 * Parses response text into a JSONObject and hands the result to the wrapped listener through
 * BaseListener.
 */
package com.cymevo.m.cthttp.listener;

import org.json.JSONObject;

public class JsonListener extends BaseListener<JSONObject> {

	public JsonListener(Listener<JSONObject> listener) {
		super(listener);
	}

	@Override
	public JSONObject parseContent(String content) throws Exception {
		// Throws JSONException when the text is not a JSON object, for example a JSON array or
		// plain text.
		return new JSONObject(content);
	}
}
