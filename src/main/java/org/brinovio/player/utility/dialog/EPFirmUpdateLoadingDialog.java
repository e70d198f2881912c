/*
 * Shows either an in-progress view or a result line for an update, fixed by the two flags given at
 * construction. With isUpdate true the text, loading indicator and notice show and the result is
 * hidden; with it false only the result shows, in black for success or red for failure. No method
 * changes the flags after construction, so moving from progress to result means showing another
 * instance.
 */
package org.brinovio.player.utility.dialog;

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

import com.wang.avi.AVLoadingIndicatorView;

import org.brinovio.anplayer.R;

public class EPFirmUpdateLoadingDialog extends Dialog{

    private Context context;
    private boolean isUpdate;
    /**
     * Ignored whenever isUpdate is true.
     */
    private boolean isSuccess;
    private TextView firstView;
    private AVLoadingIndicatorView secondView;
    private TextView thirdView;
    private TextView fourthView;

    public EPFirmUpdateLoadingDialog(Context context,boolean isUpdate,boolean isSuccess) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.isUpdate = isUpdate;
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
        // Lookups go through the dialog, so they must come after setContentView.
        firstView = (TextView)findViewById(R.id.ep_text_loading_firmware);
        secondView = (AVLoadingIndicatorView)findViewById(R.id.ep_progress_loading_firmware);
        thirdView = (TextView)findViewById(R.id.ep_text_firmware_notify);
        fourthView = (TextView)findViewById(R.id.ep_text_firmware_result);
        firstView.setVisibility(isUpdate?View.VISIBLE:View.GONE);
        secondView.setVisibility(isUpdate?View.VISIBLE:View.GONE);
        thirdView.setVisibility(isUpdate?View.VISIBLE:View.GONE);
        // The result view is the complement of the other three, so only one state shows at a time.
        fourthView.setVisibility(!isUpdate?View.VISIBLE:View.GONE);
        if(!isUpdate){
            if (isSuccess){
                fourthView.setText(R.string.ep_tx_pano_device_update_success);
                // Colour and text are set together here, overriding whatever the layout declares
                // for the result view.
                fourthView.setTextColor(Color.BLACK);
            }else {
                fourthView.setText(R.string.ep_tx_pano_device_update_failed);
                fourthView.setTextColor(Color.RED);
            }
        }
        // A 720-pixel-wide screen gives a 504-pixel window.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕宽度的70%
        dialogWindow.setAttributes(lp);
    }

}
