/*
 * Streams the file through MD5 in 8 KB chunks, so a large picture is never held in memory at once.
 * It then writes the 16-byte digest as a fixed-length lowercase hex string.
 */
package com.brinovio.eapilpanorama.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Content hash by which the cloud recognises a shared picture.
 */
public class BrinovioHashUtils {

    /**
     * The MD5 of the file's bytes as hex, or null if the file can't be read.
     */
    public static String getFileHash(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, so the loop stops on any count that is not positive.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking to 0..255 and padding to two digits turns every byte into exactly two
                // characters, for 32 in all; byte 0x0a becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
