package com.sydefen.utils;

/**
 * The push module's RC4 + Base64 request bodies: the SDK's own, as the module shares it.
 */
public class RC4_Base64_encode_decode extends com.jaldezo.gsdk.utils.RC4_Base64_encode_decode {
}
