/*
 * Wraps the order parameter map kept for the current payment; a null map leaves getData returning
 * null.
 */
package com.dallalia.sdk.payment;

import java.util.Map;

/**
 * 订单对象信息
 */
public class PayInfo {

    private Map<String,Object> mapData;

    public Map<String, Object> getData() {
        return mapData;
    }

    PayInfo(Map<String, Object> data){
        if (null != data ) {
            mapData = data;
        }

    }
}
