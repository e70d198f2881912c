/*
 * Shows a reminder dialog with one confirm area, whose title and message are picked from string
 * resources by the int type given to the constructor. Nothing is inflated at construction; the
 * views are built in onCreate, which runs on the first show. A confirm press passes through
 * EPNoFastClickUtils.isFastClick and then reaches the ConfirmClickListener. The dialog does not
 * dismiss itself.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

public class EPDeviceHasBindedDialog extends Dialog {

    private TextView bindTiltle;// 标题
    private TextView bindMessage;// 描述
    private RelativeLayout bindConfirm;// 确定
    private Context context;
    private ConfirmClickListener confirmClickListener;
    /**
     * Read only in init to choose the texts, so changing which texts appear needs a new dialog.
     */
    private int type;

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public interface ConfirmClickListener {
        void onConfirmClick();
    }

    public EPDeviceHasBindedDialog(Context mContext, int type) {
        super(mContext, R.style.MyDialogStyle);
        // The context is kept because inflation and resource lookups happen later, in onCreate,
        // not here.
        this.context = mContext;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_layout_dev_bind, null);
        setContentView(view);
        bindTiltle = (TextView) view.findViewById(R.id.ep_tx_dialog_title_bind);
        bindMessage = (TextView) view.findViewById(R.id.ep_tx_dialog_message_bind);
        bindConfirm = (RelativeLayout) view.findViewById(R.id.rl_confirm_bind);
        bindConfirm.setOnClickListener(new ViewConfirmClickListener());
        // 9 gives ep_tx_login_reminder with ep_tx_other_login. Any other value gets the bind
        // title: 0 adds ep_tx_device_bound, and every other value, e.g. 3, adds
        // ep_tx_device_regist.
        if (type == 9) {
            bindTiltle.setText(context.getResources().getString(R.string.ep_tx_login_reminder));
            bindMessage.setText(R.string.ep_tx_other_login);
        } else {
            bindTiltle.setText(context.getResources().getString(R.string.ep_tx_bind_reminder));
            if (type == 0) {
                bindMessage.setText(context.getResources().getString(R.string.ep_tx_device_bound));
            } else {
                bindMessage.setText(context.getResources().getString(R.string.ep_tx_device_regist));
            }
        }
        // Sizing errors are printed and swallowed, so if the window or its attributes cannot be
        // read the dialog still shows at the layout's own width.
        try {
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            lp.width = (int) (dm.widthPixels * 0.7);
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewConfirmClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A press for which isFastClick returns true ends here and never reaches
            // onConfirmClick.
            if (EPNoFastClickUtils.isFastClick()){
                return;
            }
            if (confirmClickListener != null) {
                confirmClickListener.onConfirmClick();
            }
        }
    }

}
