package com.sydefen.utils;

/**
 * The push module's RC4 (the same call encrypts and decrypts): the SDK's own, as the module
 * shares it.
 */
public class RC4Test extends com.jaldezo.gsdk.utils.RC4Test {
}
