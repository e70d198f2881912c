/*
 * Converts text to and from an RC4-encrypted, Base64-encoded form, using RC4_KEY unless a key is
 * passed; NetworkRequest uses the one-argument forms.
 */
package com.jaldezo.ltpushtwo.utils;

import android.util.Base64;
import android.util.Log;

public class RC4_Base64_encode_decode {
    /**
     * Not final, so the default key can be replaced at run time before any calls are made.
     */
    public static String RC4_KEY = "YOUR_RC4_KEY";
    public static final String TAG = "RC4_Base64";
    /**
     * 加密
     *
     * @param data
     * @return
     */
    public static String encoderJson(String data){
        Log.v(TAG, "encoderJson");
        return Base64.encodeToString(RC4.encry_RC4_byte(data, RC4_KEY), Base64.DEFAULT);
    }

    public static String encoderJson(String data, String key){
        Log.v(TAG, "encoderJson");
        return  Base64.encodeToString(RC4.encry_RC4_byte(data, key), Base64.DEFAULT);
    }

    /**
     * 解密
     * @param data
     * @return
     */
    public static String decoderJson(String data){
        return RC4.decry_RC4(Base64.decode(data, Base64.DEFAULT), RC4_KEY);
    }
    /**
     * Unlike the one-argument form, this form logs any decode or decrypt error and returns an
     * empty string.
     */
    public static String decoderJson(String data, String key){
        try{
            return RC4.decry_RC4(Base64.decode(data, Base64.DEFAULT), key);
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
