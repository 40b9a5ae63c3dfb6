/*
 * Hashes UTF-8 text or raw bytes with MD5 and renders the 16-byte digest as hex; toHex is
 * package-visible so Md5Util can share it.
 */
package com.calnenex.snapecg.user.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex characters: passwords are sent this way and util/SignUtil signs with it.
 */
public class PasswordEncoder {

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] bytes) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xff maps negative bytes to 0–255, and %02x pads each byte to exactly
            // two characters: -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
