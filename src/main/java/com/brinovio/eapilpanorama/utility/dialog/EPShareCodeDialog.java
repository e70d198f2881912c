/*
 * Shows a share code in a letter-spaced text view with two buttons, at 70% of the screen width.
 * All views are inflated and wired in the constructor, so they exist right after construction. The
 * first constructor uses MyDialogStyle, and the second uses the caller's theme. Each button press
 * is passed, by view id, to the ClickListenerInterface set through setClicklistener when one is
 * set. The dialog does not dismiss itself.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.pickerview.view.SpacingTextView;

public class EPShareCodeDialog extends Dialog {
    private ClickListenerInterface clickListenerInterface;
    private SpacingTextView tx_sharecode;
    private TextView btn_cancle;
    private TextView btn_share;
    private View view;
    private String sharecode;

    public interface ClickListenerInterface {

        void doCancel();

        void doConfirm();
    }

    public EPShareCodeDialog(Context mContext, String sharecode) {
        super(mContext, R.style.MyDialogStyle);
        // sharecode must be stored before init, which reads it only once; later changes to the
        // field are not shown.
        this.sharecode = sharecode;
        init(mContext);
    }

    public EPShareCodeDialog(Context mContext, int themeResId,String sharecode) {
        super(mContext, themeResId);
        this.sharecode = sharecode;
        init(mContext);
    }
    private void init(Context mContext) {
        view = LayoutInflater.from(mContext).inflate(R.layout.ep_dialog_sharecode, null);
        setContentView(view);

        tx_sharecode = view.findViewById(R.id.ep_tx_share_dialog_message);
        tx_sharecode.setLetterSpacing(30);
        btn_share = view.findViewById(R.id.ep_btn_share_dialog);
        btn_cancle = view.findViewById(R.id.ep_btn_share_cancel);

        // A null or empty code leaves the text view as the layout defines it.
        if (sharecode!=null&&!"".equals(sharecode)){
            tx_sharecode.setText(sharecode);
        }

        // Each button gets its own listener instance of one shared class, which dispatches on the
        // clicked view's id.
        btn_cancle.setOnClickListener(new clickListener());
        btn_share.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // E.g. a 1440 px wide screen gives a 1008 px wide dialog.
        lp.width = (int) (dm.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);

    }
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }



    private class clickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only the two button ids reach the interface; any other id falls to default and does
            // nothing.
            switch (v.getId()) {
                case R.id.ep_btn_share_cancel:
                    if(clickListenerInterface != null) {
                        clickListenerInterface.doConfirm();
                    }
                    break;
                case R.id.ep_btn_share_dialog:
                    if(clickListenerInterface != null) {
                        clickListenerInterface.doCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
