/*
 * Shows either an in-progress state or a final result for a firmware update, chosen by the two
 * flags given to the constructor. With isUpdate true, onCreate shows the loading text, the
 * animated indicator and the notice, and hides the result line. With isUpdate false, only the
 * result line is shown. The flags are read only once, in onCreate, and have no setters, so showing
 * another state needs a new dialog.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.wang.avi.AVLoadingIndicatorView;

public class EPFirmUpdateLoadingDialog extends Dialog {

    private boolean isSuccess;// 升级是否成功
    private boolean isUpdate;// 是否开始升级
    private Context context;
    private TextView firstView;
    private AVLoadingIndicatorView secondView;
    private TextView thirdView;
    private TextView fourthView;

    public EPFirmUpdateLoadingDialog(Context mContext, boolean isUpdate, boolean isSuccess) {
        super(mContext, R.style.MyDialogStyle);
        this.context = mContext;
        this.isUpdate = isUpdate;
        // isSuccess only matters when isUpdate is false; during an update it is stored but never
        // read.
        this.isSuccess = isSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_view_firmware_update, null);
        setContentView(view);
        firstView = view.findViewById(R.id.ep_text_loading_firmware);
        secondView = view.findViewById(R.id.ep_progress_loading_firmware);
        thirdView = view.findViewById(R.id.ep_text_firmware_notify);
        fourthView = view.findViewById(R.id.ep_text_firmware_result);
        firstView.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        secondView.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        thirdView.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        fourthView.setVisibility(isUpdate ? View.GONE : View.VISIBLE);

        // Result case: the success text is drawn in black and the failure text in red. E.g.
        // (isUpdate false, isSuccess false) shows only the failure line, in red.
        if (!isUpdate) {
            if (isSuccess) {
                fourthView.setText(R.string.ep_tx_pano_device_update_success);
                fourthView.setTextColor(Color.BLACK);
            } else {
                fourthView.setText(R.string.ep_tx_pano_device_update_failed);
                fourthView.setTextColor(Color.RED);
            }
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 70% of the screen width, truncated; e.g. a 720 px wide screen gives 504 px.
        lp.width = (int) (dm.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);
    }

}
