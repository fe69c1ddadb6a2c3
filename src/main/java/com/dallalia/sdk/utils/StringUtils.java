/*
 * String helpers for hashing, AES with Base64, URL encoding and payment signing. Both payment
 * methods first filter and sort the parameters through signParams and then pass them to JniHelper:
 * signedPaymentUrl as a list of key-value pairs for GetPayUrl, and signedPaymentUrlEx as a single
 * key=value&... string for GetPaySign.
 */
package com.dallalia.sdk.utils;

import android.util.Base64;

import com.dallalia.sdk.JniHelper;
import com.dallalia.sdk.payment.PayParamsInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {
    public static final String REQUEST_FAILED = "request failed";

    public static String MD5(String s) {
        return MD5.md5(s);
    }

    /**
     * Mode 1 decrypts Base64 text; any other mode encrypts and returns Base64 with no line breaks.
     * The key's UTF-8 bytes are used as they are, so there must be 16, 24 or 32 of them.
     */
    public static String AES(String data, String key, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        if (mode == 1) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    // the entries that are signed: all but "sign" and empty values, sorted by key
    private static TreeMap<String, String> signParams(Map<String, Object> map) {
        // TreeMap sorts keys in natural String order, which is case-sensitive, so "Zeta" sorts
        // before "amount".
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Values are checked through toString, so a value whose text is empty is dropped just
            // like a null one.
            if (!"sign".equals(entry.getKey()) && value != null && !value.toString().isEmpty()) {
                sorted.put(entry.getKey(), value.toString());
            }
        }
        return sorted;
    }

    public static String signedPaymentUrl(Map<String, Object> map) {
        ArrayList<PayParamsInfo> list = new ArrayList<PayParamsInfo>();
        for (Map.Entry<String, String> entry : signParams(map).entrySet()) {
            list.add(new PayParamsInfo(entry.getKey(), entry.getValue()));
        }
        return JniHelper.GetPayUrl(list);
    }

    public static String signedPaymentUrlEx(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : signParams(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values are joined raw, without URL-encoding: {b: 2, a: 1, sign: x} gives a=1&b=2.
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return JniHelper.GetPaySign(sb.toString());
    }

    public static String UrlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this raw fallback is not
            // expected to run.
            return s;
        }
    }
}
