/*
 * Shows a message through HeaderToast, building a new one for every call and keeping only the
 * latest in a static field.
 */
package org.brinovio.player.toast;

import android.content.Context;

public class ToastUtils {
    private static HeaderToast headerToast;

    public static void showWithCustomIcon(Context context,String toast) {
        headerToast=new HeaderToast(context);
        headerToast.showWithCustomIcon(toast);
    }

    public static void show(Context context, String toast) {
        headerToast=new HeaderToast(context);
        headerToast.show(toast);
    }
}
