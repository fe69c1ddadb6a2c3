/*
 * Wraps the HTTP library's JSON array request so each instance carries the user headers and
 * cookies current when it is built.
 */
package com.dallalia.sdk.core;

import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.JsonArrayRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserJsonArrayRequest extends JsonArrayRequest {
	public UserJsonArrayRequest(String url, JSONArray jsonRequest, JsonListener listener) {
		super(url, listener);
		// A null body leaves the request data unset.
		if(jsonRequest != null)
		{

			setRequestData(jsonRequest);
		}
		
		Map<String, String> headersMap = RequestGlobalData.getInstance().getUserHeadersMap();
		
		if(headersMap != null)
		{
			this.setRequestHeaders(headersMap);
		}
		
		List<String> cookiesList = RequestGlobalData.getInstance().getUserCookiesList();
		
		// Null before login data is set or after clearing, in which case no cookies are attached.
		if(cookiesList != null)
		{
			setCookiesList(cookiesList);
		}
		
		
	}

}
