/*
 * Encodes through android.util.Base64 without line breaks, and decodes by hand six bits at a time,
 * writing a byte whenever eight bits are buffered.
 */
package com.jaldezo.gsdk.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base64 of the SDK's request bodies. Decoding skips every character outside the alphabet, so a
 * reply that is not Base64 decodes to bytes that then fail as JSON.
 */
public class Base64 {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (byte b : data) {
			int value = ALPHABET.indexOf(b);
			if (value < 0) {
				continue;
			}
			// Padding '=' is skipped and fewer than eight leftover bits are dropped: "TQ==" yields
			// 12 bits, which make one byte 'M' with 4 bits left over.
			buffer = (buffer << 6) | value;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
