/*
 * Wraps RC4Test.RC4 and Base64 into string helpers. Encoding passes the input bytes and a key to
 * RC4Test.RC4, then to Base64.encode. Decoding runs the same two steps in reverse order. The
 * one-argument variants use fixed built-in keys, so each encodeN pairs only with its own decodeN.
 * Every String and byte conversion uses the platform default charset, so both ends must share it.
 */
package com.jaldezo.gsdk.utils;

public class RC4_Base64_encode_decode {
	public String encode3(String str, String key) {
		return new String(Base64.encode(RC4Test.RC4(str.getBytes(), key)));
	}

	public String decode3(String str, String key) {
		return new String(RC4Test.RC4(Base64.decode(str.getBytes()), key));
	}

	public String encode3(String str) {
		return new String(Base64.encode(RC4Test.RC4(str.getBytes(), "RC4_KEY_PLACEHOLDER_3")));
	}

	public String decode3(String str) {
		return new String(RC4Test.RC4(Base64.decode(str.getBytes()), "RC4_KEY_PLACEHOLDER_3"));
	}
	public String encode2(String str) {
		return new String(Base64.encode(RC4Test.RC4(str.getBytes(), "RC4_KEY_PLACEHOLDER_2")));
	}
	public String decode2(String str) {
		return new String(RC4Test.RC4(Base64.decode(str.getBytes()), "RC4_KEY_PLACEHOLDER_2"));
	}
	public String encode(String str) {
		return new String(Base64.encode(RC4Test.RC4(str.getBytes(), "RC4_KEY_PLACEHOLDER_1")));
	}
	public String decode(String str) {
		return new String(RC4Test.RC4(Base64.decode(str.getBytes()), "RC4_KEY_PLACEHOLDER_1"));
		
	}

}
