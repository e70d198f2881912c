/*
 * A singleton front for header toasts. Each call builds a fresh HeaderToast for the given context
 * and shows the message, either plain or with the custom icon.
 */
package com.brinovio.eapilpanorama.toast;

import android.content.Context;

public class ToastUtils {

    private static ToastUtils _instance=null;

    private ToastUtils() {
    }

    /**
     * The check and the creation both run under the class lock, so concurrent first calls share
     * one instance.
     */
    public static ToastUtils getInstance() {
        synchronized (ToastUtils.class) {
            if (_instance == null) {
                _instance = new ToastUtils();
            }
        }
        return _instance;
    }

    public void showWithCustomIcon(Context context, String message) {
        HeaderToast headerToast = new HeaderToast(context);
        headerToast.showWithCustomIcon(message);
    }

    public void show(Context context, String message) {
        HeaderToast headerToast = new HeaderToast(context);
        headerToast.show(message);
    }

}
