/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, derives keys from a
 * string seed and a salt with PBKDF2, and converts bytes to and from hex. encrypt draws a fresh
 * random 16-byte IV on each call and puts it in front of the ciphertext. decrypt therefore reads
 * the first 16 bytes as the IV and the rest as ciphertext, so it accepts only that layout. Both
 * sides need the same key from getRawKey, so the salt from createSalt must be kept alongside the
 * data.
 */
package com.uc108.mobile.mdevicebase;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static byte[] createSalt() {
        byte[] salt = new byte[32];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    public static byte[] getRawKey(String seed, byte[] salt) throws Exception {
        // Uses 1000 iterations and a 128-bit output, so the key is 16 bytes and selects AES-128.
        PBEKeySpec spec = new PBEKeySpec(seed.toCharArray(), salt, 1000, 128);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // For example, 20 bytes of input pad to 32 bytes of ciphertext, giving a 48-byte result.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // data must hold at least IV_LENGTH bytes, because the IV is read from its first 16.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    public static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            // Masking with 0xff turns a negative byte such as -1 into 255, which prints as FF. The
            // output is uppercase, two characters per byte.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] toByte(String hex) {
        // Integer division drops the last character of odd-length input, so "ABC" yields the
        // single byte 0xAB. parseInt also accepts lowercase digits.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
