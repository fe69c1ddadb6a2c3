/*
 * Request whose body is a String, sent as its UTF-8 bytes.
 */
package com.dallalia.sdk.utils;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.request.BaseRequest;

import java.nio.charset.StandardCharsets;

public class UrlEncodingRequest<T> extends BaseRequest<String, T> {

    public UrlEncodingRequest(String url, BaseListener<T> listener) {
        super(url, listener);
    }

    @Override
    public byte[] getBytesFromRequestData() {
        // A null body gives null bytes rather than an empty array.
        return requestData == null ? null : requestData.getBytes(StandardCharsets.UTF_8);
    }
}
