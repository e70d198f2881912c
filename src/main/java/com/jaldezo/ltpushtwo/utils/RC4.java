/*
 * Wraps the shared RC4 routine with UTF-8 conversion: text is encoded to bytes before encryption,
 * and decrypted bytes are read back as UTF-8 text.
 */
package com.jaldezo.ltpushtwo.utils;

import com.jaldezo.gsdk.utils.RC4Test;

import java.nio.charset.StandardCharsets;

/**
 * The RC4 stream cipher of the push server's bodies (the device SDK's cipher).
 */
public class RC4 {

    public static byte[] encry_RC4_byte(String data, String key) {
        return RC4Test.RC4(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String decry_RC4(byte[] data, String key) {
        return new String(RC4Test.RC4(data, key), StandardCharsets.UTF_8);
    }
}
