/*
 * Shows a notice dialog with a fixed title, one of two messages chosen by the type given to the
 * constructor, and a single confirm area. The views are built in onCreate, and taps on the confirm
 * area go to the registered ConfirmClickListener unless EPNoFastClickUtils reports a fast click.
 * The dialog never dismisses itself, so the listener decides what follows a confirm.
 */
package org.brinovio.player.utility.dialog;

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

import org.brinovio.anplayer.R;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

public class EPDeviceHasBindedDialog extends Dialog {

    private Context context;
    private TextView bindTiltle;
    private TextView bindMessage;
    private RelativeLayout bindConfirm;
    /**
     * 0 selects the bound message; every other value, negatives included, selects the regist
     * message.
     */
    private int type;
    private ConfirmClickListener  confirmClickListener;

    public EPDeviceHasBindedDialog(Context context,int type) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Read at click time, so it may be set before or after the dialog is shown.
     */
    public void setConfirmClickListener( ConfirmClickListener  confirmClickListener){
        this.confirmClickListener = confirmClickListener;
    }
    //初始化
    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.ep_layout_dev_bind, null);
        setContentView(view);
        //初始化绑定信息

        bindTiltle = (TextView) view.findViewById(R.id.ep_tx_dialog_title_bind);
        bindMessage = (TextView) view.findViewById(R.id.ep_tx_dialog_message_bind);
        bindConfirm = (RelativeLayout) view.findViewById(R.id.rl_confirm_bind);
        bindConfirm.setOnClickListener(new ViewConfirmClickListener());
        //赋值
        bindTiltle.setText(R.string.ep_tx_bind_reminder);
        if(type == 0){
            bindMessage.setText(R.string.ep_tx_device_bound);
        }else{
            bindMessage.setText(R.string.ep_tx_device_regist);
        }

        // Any failure while sizing the window is only printed, and the dialog keeps its default
        // width.
        try {
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            // A screen 720 pixels wide gives a 504-pixel window.
            lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕宽度的70%
            dialogWindow.setAttributes(lp);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private class ViewConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Taps for which isFastClick returns true are dropped without reaching the listener.
            if(!EPNoFastClickUtils.isFastClick()){
                if(confirmClickListener !=null){
                    confirmClickListener.onConfirmClick();
                }
            }
        }
    }

    public interface ConfirmClickListener{
        public void onConfirmClick();
    }
}
