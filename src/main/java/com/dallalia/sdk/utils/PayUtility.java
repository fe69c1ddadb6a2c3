/*
 * Makes 32-character random strings from the 62 letters and digits, using one shared SecureRandom.
 */
package com.dallalia.sdk.utils;

import java.security.SecureRandom;

public class PayUtility {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String getNonceStr() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // The bound is the alphabet length, so each index stays within 0..61.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
