/*
 * Walks the remote playback screen through escalating reconnect dialogs, one per call to
 * invokeDialog, driven by the step counter. Step 0 shows a notice and immediately starts a
 * reconnect, step 1 offers a manual retry, and step 2 reports failure and lets the user leave.
 * Cancelling any dialog finishes the activity, which is held only weakly. resetStep returns to the
 * first stage once the connection recovers.
 */
package com.brinovio.eapilpanorama.extendview;

import android.content.DialogInterface;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import java.lang.ref.WeakReference;

public class EPReconnectViewHelper {
    /**
     * Only moves forward: 0 to 1 right after the first automatic reconnect, 1 to 2 only when the
     * user taps retry; resetStep is the sole way back to 0.
     */
    private int                          step           = 0;
    private EPNotifyCommonDialog         notifyCommonDialog;
    /**
     * Weak, so this helper does not keep a closed activity alive; every stage re-reads it and
     * gives up if it is gone or finishing.
     */
    private WeakReference<EPRemotePlayActivity> weakReference;

    public EPReconnectViewHelper(EPRemotePlayActivity context) {
        weakReference = new WeakReference<EPRemotePlayActivity>(context);
    }

    /**
     * Puts the sequence back at its first stage and closes any dialog on screen, so the next
     * failure starts with the automatic reconnect again.
     */
    public void resetStep() {
        step = 0;
        destoryDialog();
    }

    /**
     * Only a dialog that is still showing is dismissed and dropped; one already closed keeps its
     * reference until invokeDialog replaces it.
     */
    public void destoryDialog() {
        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
            notifyCommonDialog.dismiss();
            notifyCommonDialog = null;
        }
    }

    /**
     * Closes the current dialog, then shows the one for the current step. Trace: first call shows
     * the notice, reconnects, and sets step 1; a second call shows the retry prompt; if retry is
     * tapped, step becomes 2 and the next call shows the failure dialog. Repeated calls at step 1
     * or 2 re-show that same stage.
     */
    public void invokeDialog() {
        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
            notifyCommonDialog.dismiss();
            notifyCommonDialog = null;
        }

        switch (step) {
            case 0:
                final EPRemotePlayActivity context = weakReference.get();
                // Showing a dialog on a finishing activity would fail, so the call becomes a no-op
                // and step stays unchanged.
                if(context == null || context.isFinishing())
                    return ;

                notifyCommonDialog = new EPNotifyCommonDialog(context, R.string.ep_tx_reconnect_first, -1, -1, 0, 0);
                notifyCommonDialog.setTextSize(R.dimen.ep_tx_22_sp);
                notifyCommonDialog.setCanceledOnTouchOutside(false);
                notifyCommonDialog.setCancelable(true);

                notifyCommonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the first notice marks the back press on the activity
                        // before finishing it.
                        if (!context.isFinishing()) {
                            context.setOnBackPressed(true);
                            context.finish();
                        }
                    }
                });

                notifyCommonDialog.show();
                // The reconnect starts right after the dialog appears, and step advances at once,
                // without waiting for the reconnect to finish.
                context.reconnDevice();
                step = 1;
                break;
            case 1:
                final EPRemotePlayActivity c = weakReference.get();
                if(c == null || c.isFinishing())
                    return ;

                notifyCommonDialog = new EPNotifyCommonDialog(c, R.string.ep_tx_reconnect_second, R.string.ep_tx_recon, -1, R.color.red, 0);
                notifyCommonDialog.setTextSize(R.dimen.ep_tx_22_sp);
                notifyCommonDialog.setCanceledOnTouchOutside(false);
                notifyCommonDialog.setCancelable(true);

                notifyCommonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                        if (!c.isFinishing()) {
                            c.finish();
                        }
                    }
                });


                // Unlike step 0, the step advances here only when the user taps retry, not when
                // the dialog is shown.
                notifyCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                    @Override
                    public void doFirst() {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                        c.reconnDevice();
                        step = 2;
                    }

                    @Override
                    public void doSecond() {

                    }
                });

                notifyCommonDialog.show();
                break;
            case 2:
                final EPRemotePlayActivity con = weakReference.get();
                if(con == null || con.isFinishing())
                    return ;

                // Final stage: no further reconnect is attempted from here.
                notifyCommonDialog = new EPNotifyCommonDialog(con, R.string.ep_tx_reconnect_failed, R.string.cancel, -1, R.color.red, 0);
                notifyCommonDialog.setTextSize(R.dimen.ep_tx_22_sp);
                notifyCommonDialog.setCanceledOnTouchOutside(false);
                notifyCommonDialog.setCancelable(true);

                notifyCommonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                        if (!con.isFinishing()) {
                            con.finish();
                        }
                    }
                });


                // The single button leaves the screen, and step stays 2, so any later call shows
                // this failure dialog again unless resetStep runs first.
                notifyCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                    @Override
                    public void doFirst() {
                        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                            notifyCommonDialog.dismiss();
                        }
                        if (!con.isFinishing()) {
                            con.finish();
                        }
                    }

                    @Override
                    public void doSecond() {

                    }
                });

                notifyCommonDialog.show();
                break;
        }
    }
}
