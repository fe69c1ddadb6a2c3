/*
 * Holds an HTTP response's status code, header map and body text, filled in through setters, and
 * pulls the Set-Cookie values out of the headers.
 */
package com.cymevo.m.cthttp.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseResponse {
	private int httpStatusCode;
	private Map<String, List<String>> httpHeaders;
	private String responseContent;

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public void setHttpHeaders(Map<String, List<String>> httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public String getResponseContent() {
		return responseContent;
	}

	/**
	 * Header names are matched case-insensitively, so "Set-Cookie" and "set-cookie" keys both
	 * count, and values from every matching key are added in map order; without headers the result
	 * is an empty list, never null.
	 */
	public List<String> getCookiesList() {
		List<String> cookies = new ArrayList<String>();
		if (httpHeaders != null) {
			for (Map.Entry<String, List<String>> entry : httpHeaders.entrySet()) {
				if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie") && entry.getValue() != null) {
					cookies.addAll(entry.getValue());
				}
			}
		}
		return cookies;
	}
}
