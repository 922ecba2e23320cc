/*
 * Base64-decodes the text, XORs the bytes with the key's bytes in a repeating cycle, and builds a
 * String in the given charset. It falls back to the platform default when that charset is
 * unsupported.
 */
package cn.zenrevik.player.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 带密钥的Base64：解码后与密钥循环异或
 */
public final class Base64Coder {
    private Base64Coder() {
    }

    public static String decodeString(String data, String charset, String key) {
        if (data == null) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // A null or empty key skips the XOR step.
        if (key != null && key.length() > 0) {
            // The key's bytes come from the platform default charset.
            byte[] k = key.getBytes();
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= k[i % k.length];
            }
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
