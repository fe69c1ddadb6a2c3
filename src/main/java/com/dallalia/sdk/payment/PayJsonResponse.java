/*
 * Turns the HTTP JSON listener into a two-callback result: a return_code of 1 calls onSucceed, and
 * anything else calls onFailed. A missing or non-numeric return_code reads as -1 and gets the
 * generic failure message. Other codes pass return_msg, or the generic message when return_msg is
 * empty. Transport errors go to onFailed with the response code and the generic message.
 */
package com.dallalia.sdk.payment;

import android.text.TextUtils;

import com.dallalia.sdk.utils.StringUtils;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import org.json.JSONObject;

public abstract class PayJsonResponse implements BaseListener.Listener<JSONObject> {
    
    @Override
    public void onSuccess(final JSONObject response, BaseResponse baseResponse) {
        int status = response.optInt("return_code", -1);
        if (status == 1) {
            onSucceed(response, baseResponse);
        } else if (-1 == status) {
            onFailed(status, StringUtils.REQUEST_FAILED);
        } else {
            String errorMSG = response.optString("return_msg");
            if (TextUtils.isEmpty(errorMSG)) {
                errorMSG = StringUtils.REQUEST_FAILED;
            }
            onFailed(status, errorMSG);
        }

    }

    @Override
    public void onError(int respCode, Exception error, BaseResponse response) {
        onFailed(respCode, StringUtils.REQUEST_FAILED);
    }

    public abstract void onSucceed(JSONObject response, BaseResponse baseResponse);

    public abstract void onFailed(int resultCode, String message);

}
