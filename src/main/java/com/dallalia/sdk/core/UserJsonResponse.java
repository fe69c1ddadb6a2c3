/*
 * Maps the HTTP library's callbacks to two outcomes for subclasses: onSucceed only when the body's
 * StatusCode is 0, onFailed for any other code or a transport error.
 */
package com.dallalia.sdk.core;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import org.json.JSONObject;

public abstract class UserJsonResponse implements BaseListener.Listener<JSONObject>{

	
	private static String REQUEST_FAILED = "request failed";
	
	@Override
	public void onSuccess(JSONObject response, BaseResponse baseResonse) {
		
		// A missing or non-numeric StatusCode reads as -1 and is reported as a plain request
		// failure.
		int code = response.optInt("StatusCode", -1);
		
		if(code == 0)
		{
			onSucceed(response, baseResonse);
		}
		
		else if(-1 == code)
		{
			onFailed(code, REQUEST_FAILED, response, null, baseResonse);
		}
		
		else
		{
			String tips = response.optString("Message", REQUEST_FAILED);
			
			// Codes 10001 and 10002 replace the server message with a fixed Chinese text meaning
			// invalid client identifier; other codes use Message, or the default when it is
			// absent.
			if(10001 == code || 10002 == code)
			{
				tips = "无效的客户端标识";
			}
			
			onFailed(code, tips, response, null, baseResonse);
			
		}
		
	}

	@Override
	public void onError(int errCode, Exception ex, BaseResponse baseResonse) {
		// Transport errors pass no body; the exception carries the cause.
		onFailed(errCode, REQUEST_FAILED, null, ex, baseResonse);
	}
	
	/**
	 * Package-private abstract methods can only be implemented by subclasses in this package.
	 */
	abstract void onFailed(int code, String tips, JSONObject response, Exception ex, BaseResponse baseResonse);
	
	abstract void onSucceed(JSONObject response, BaseResponse baseResonse);

}
