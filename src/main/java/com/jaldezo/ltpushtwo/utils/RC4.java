package com.jaldezo.ltpushtwo.utils;

import java.nio.charset.StandardCharsets;

/**
 * The RC4 stream cipher of the push server's bodies.
 */
public class RC4 {

    public static byte[] encry_RC4_byte(String data, String key) {
        return rc4(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String decry_RC4(byte[] data, String key) {
        return new String(rc4(data, key), StandardCharsets.UTF_8);
    }

    private static byte[] rc4(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (keyBytes[i % keyBytes.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] result = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            result[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return result;
    }
}
