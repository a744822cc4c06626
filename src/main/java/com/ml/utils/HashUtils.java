/*
 * Hashes the UTF-8 bytes of text with SHA-256 into 64 lowercase hex digits, two per byte.
 */
package com.ml.utils;

import java.security.MessageDigest;

/**
 * SHA-256 摘要, 十六进制小写.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, e.g. byte -1 becomes 255 and prints "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
