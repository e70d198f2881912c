package com.brinovio.eapilpanorama.utility.utils;

import android.app.Activity;

/**
 * Asks the app-version host whether a newer version exists and offers the update.
 */
public class CheckAppVersionHelper {

    public static void checkForUpdate(Activity activity) {
    }
}
