/*
 * Shows a one-button message dialog whose message and button label come from the constructor, at
 * 70% of the screen width. The layout is inflated and wired inside the constructor, so the views
 * exist as soon as the object is built, not only after show(). Pressing the button calls doConfirm
 * on the listener set through setClicklistener. The dialog does not dismiss itself, so closing it
 * is up to that listener.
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

public  class EPDeleteDialog extends Dialog {
    /**
     * Set by setClicklistener and read on each click, so it can be set or replaced at any time
     * before the button is pressed.
     */
    private ClickListenerInterface clickListenerInterface;
    private TextView tx_message;
    private TextView btn_confirm;
    private String content;
    private String confirm;

    public interface ClickListenerInterface {

        void doConfirm();
    }

    public EPDeleteDialog(Context mContext, int themeResId) {
        super(mContext, R.style.MyDialogStyle);
        init(mContext);
    }

    public EPDeleteDialog(Context mContext,String content,String confirm) {
        super(mContext, R.style.MyDialogStyle);
        // Both strings must be stored before init runs, because init copies them into the views
        // once and nothing updates them afterwards.
        this.content = content;
        this.confirm = confirm;
        init(mContext);
    }
    private void init(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ep_dialog_delete, null);
        setContentView(view);
        tx_message = view.findViewById(R.id.ep_tx_delete_dialog_message);
        btn_confirm = view.findViewById(R.id.ep_btn_delete_dialog_cancle);
        btn_confirm.setOnClickListener(new clickListener());

        tx_message.setText(content);
        btn_confirm.setText(confirm);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Width is 70% of the screen width, truncated to int; e.g. 1080 px gives 756 px and 1081
        // px gives 756 px (756.7 cut down).
        lp.width = (int) (dm.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ep_btn_delete_dialog_cancle) {
                if(clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        }
    }
}
