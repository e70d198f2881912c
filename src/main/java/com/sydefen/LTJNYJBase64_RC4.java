/*
 * Runs RC4 with one fixed key over a string's bytes and back, using the platform default charset
 * both ways.
 */
package com.sydefen;

import com.sydefen.utils.RC4Test;

public class LTJNYJBase64_RC4 {

	private static final String RC4_KEY = "YOUR_RC4_KEY";

	public static byte[] encodeWithRC4(String value) {
		return RC4Test.RC4(value.getBytes(), RC4_KEY);
	}

	public static String decodeWithRC4(byte[] data) {
		return new String(RC4Test.RC4(data, RC4_KEY));
	}
}
