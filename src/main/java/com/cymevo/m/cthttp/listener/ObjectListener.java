/*
 * Turns a response body into an object of one fixed class by passing the JSON text and the stored
 * class to Gson.
 */
package com.cymevo.m.cthttp.listener;

import com.google.gson.Gson;

public class ObjectListener<ResponseData> extends BaseListener<ResponseData> {
	private Class<ResponseData> classOfResponseData;

	public ObjectListener(Class<ResponseData> classOfResponseData) {
		this(classOfResponseData, null);
	}

	public ObjectListener(Class<ResponseData> classOfResponseData, Listener<ResponseData> listener) {
		super(listener);
		this.classOfResponseData = classOfResponseData;
	}

	@Override
	public ResponseData parseContent(String content) throws Exception {
		// A new Gson instance is built for each parse call.
		return new Gson().fromJson(content, classOfResponseData);
	}
}
