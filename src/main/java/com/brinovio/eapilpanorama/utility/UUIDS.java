/*
 * Builds a UUID string from Build fields, so the result depends only on the device build and,
 * optionally, its serial.
 */
package com.brinovio.eapilpanorama.utility;

import android.os.Build;

import java.util.UUID;

/**
 * A per-device id made from the phone's build fields, stable across installs.
 */
public class UUIDS {

    /**
     * With withSerial the build's serial number goes into the id as well.
     */
    @SuppressWarnings("deprecation")
    public static String getUniquePsuedoID(boolean withSerial) {
        // Each field adds one digit, its length mod 10; a BOARD of 7 characters adds 7, and a
        // MODEL of 12 adds 2.
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10;
        // Without the serial the low half comes from a fixed string, so only devIdShort varies.
        String serial = withSerial ? Build.SERIAL : "serial";
        return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
    }
}
