/*
 * Bundles the outcome of one call (status code, exception, parsed data and raw BaseResponse) into
 * a single immutable value.
 */
package com.cymevo.m.cthttp.response;

public class SyncResponse {
	private int statusCode;
	private Exception exception;
	private Object responseData;
	private BaseResponse baseResponse;

	public SyncResponse(int statusCode, Exception exception, Object responseData, BaseResponse baseResponse) {
		this.statusCode = statusCode;
		this.exception = exception;
		this.responseData = responseData;
		this.baseResponse = baseResponse;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Unchecked cast: the caller picks T, so a wrong type fails with ClassCastException where the
	 * result is assigned, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getResponseData() {
		return (T) responseData;
	}

	public BaseResponse getBaseResponse() {
		return baseResponse;
	}
}
