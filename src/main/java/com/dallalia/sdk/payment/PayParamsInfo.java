/*
 * Holds one key/value string pair in public, mutable fields.
 */
package com.dallalia.sdk.payment;

//kv键值对的对象
public class  PayParamsInfo{

    public PayParamsInfo(String k, String v) {
        key = k;
        value = v;
    }

    public String key;
    public String value;

}
