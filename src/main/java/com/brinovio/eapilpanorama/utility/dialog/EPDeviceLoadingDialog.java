/*
 * A Dialog with the app's MyDialogStyle whose whole content is a default ProgressBar created in
 * code; callers show and dismiss it.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.brinovio.eapilpanorama.R;

/**
 * A dialog showing only a spinning indicator while a request to the device or the server runs.
 */
public class EPDeviceLoadingDialog extends Dialog {

    public EPDeviceLoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(new ProgressBar(context));
    }
}
