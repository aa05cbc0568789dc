/*
 * Hashes text with MD5 and returns it as hex; DeviceUtils uses it to turn a random UUID into its
 * 32-character device id.
 */
package com.cw.sdk.utils;

import java.security.MessageDigest;

/**
 * Hash helpers.
 */
public class EncryptUtils {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex characters.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask makes each byte unsigned, so -1 becomes 255 and prints as "ff", and
                // %02x pads 10 to "0a", so 16 bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
