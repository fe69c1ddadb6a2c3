/*
 * Base for response handlers: a subclass turns the response body text into a typed value through
 * parseContent, and onSuccess and onError pass results on to an optional Listener.
 */
package com.cymevo.m.cthttp.listener;

import com.cymevo.m.cthttp.response.BaseResponse;

public abstract class BaseListener<ResponseData> {
	/**
	 * May be null; then onSuccess and onError do nothing.
	 */
	private Listener<ResponseData> listener;

	public BaseListener(Listener<ResponseData> listener) {
		this.listener = listener;
	}

	public abstract ResponseData parseContent(String content) throws Exception;

	public void onSuccess(ResponseData responseData, BaseResponse baseResponse) {
		if (listener != null) {
			listener.onSuccess(responseData, baseResponse);
		}
	}

	public void onError(int statusCode, Exception e, BaseResponse baseResponse) {
		if (listener != null) {
			listener.onError(statusCode, e, baseResponse);
		}
	}

	public interface Listener<T> {
		void onSuccess(T responseData, BaseResponse baseResponse);

		void onError(int statusCode, Exception e, BaseResponse baseResponse);
	}
}
