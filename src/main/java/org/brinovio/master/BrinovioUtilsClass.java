/*
 * Turns a string into its MD5 digest as 32 lower-case hex characters, two per digest byte.
 */
package org.brinovio.master;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the framework's users.
 */
public class BrinovioUtilsClass {

	/**
	 * The MD5 digest of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5(String s) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// The mask turns the signed byte into 0–255, e.g. -1 becomes 255 and prints as "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
