/*
 * Encrypts and decrypts API text with AES in ECB mode with PKCS5 padding, exchanging ciphertext as
 * Base64. Both directions build the same key from Config.Aes_Key through key(), so a value
 * encrypted here decrypts back as long as that key string is unchanged.
 */
package com.qf.mybf.utils.aes;

import android.util.Base64;

import com.qf.mybf.ui.model.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口加解密: AES/ECB/PKCS5Padding, 密钥为 Config.Aes_Key 的字节(补零到16位), 密文为Base64文本
 */
public class AES {

    private static SecretKeySpec key() {
        // Arrays.copyOf pads with zero bytes or truncates to exactly 16 bytes, giving AES-128. For
        // example a 10-byte UTF-8 key gets 6 zero bytes added, and a 20-byte key keeps its first
        // 16.
        byte[] bytes = Arrays.copyOf(Config.Aes_Key.getBytes(StandardCharsets.UTF_8), 16);
        return new SecretKeySpec(bytes, "AES");
    }

    public static String encrypt(String text) throws Exception {
        // A new Cipher is created per call because Cipher instances are not thread-safe.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line, with no newline characters.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key());
        // Surrounding whitespace is trimmed, and the DEFAULT decoder also accepts line breaks.
        // Wrong keys or damaged text throw, e.g. BadPaddingException, to the caller.
        byte[] out = cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }
}
