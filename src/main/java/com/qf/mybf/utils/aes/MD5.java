/*
 * Hashes UTF-8 text with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.qf.mybf.utils.aes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 签名用MD5, 小写十六进制
 */
public class MD5 {

    public static String encoding(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, and %02x pads it to two digits; e.g.
                // the byte 0x0a becomes "0a", not "a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is a MessageDigest algorithm every Java platform must provide, so this checked
            // failure is rewrapped as unchecked.
            throw new RuntimeException(e);
        }
    }
}
