/*
 * Request whose body is a JSONObject, sent as the object's JSON text encoded in UTF-8.
 */
package com.cymevo.m.cthttp.request;

import com.cymevo.m.cthttp.listener.BaseListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class JsonRequest<T> extends BaseRequest<JSONObject, T> {

	public JsonRequest(String requestUrl, BaseListener<T> baseListener) {
		super(requestUrl, baseListener);
	}

	@Override
	public byte[] getBytesFromRequestData() {
		// A null body gives null bytes rather than an empty array.
		return requestData == null ? null : requestData.toString().getBytes(Charset.forName("UTF-8"));
	}
}
