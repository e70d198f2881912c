/*
 * Shows a two-button dialog built from the ep_dialog_common layout, with either a message text or,
 * when a hint string is given, a VertifyCode input in its place. The constructor only stores the
 * texts; onCreate calls init, which inflates the layout, applies button colors and texts, wires
 * both buttons to one click listener and sizes the window. The color setters only store values
 * that init reads once, so they take effect only if called before the dialog is first shown, while
 * the click callback is read on each click.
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
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.pickerview.view.VertifyCode;

/**
 * @Title: ShareDialog
 */
public class ShareDialog extends Dialog {

    private TextView title_tx,message_tx,
            first_tx,second_tx;
    private VertifyCode edit_invation_code;
    /**
     * Zero means keep the layout's own text color; any other value is used as a color resource id,
     * not an ARGB value, because init passes it to getResources().getColor.
     */
    private int firstColor = 0,secondColor = 0;
    private boolean isBold = false;
    private String content,confirm,cancle,hintmsg;
    private Context context;
    private View view;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    public ShareDialog(Context context,String content, String confirm, String cancle,String hintmsg) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.content = content;
        this.confirm = confirm;
        this.cancle = cancle;
        this.hintmsg = hintmsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_common, null);
        setContentView(view);

        title_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_title);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_sport_setting_wifi);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_sport_cancel);
        edit_invation_code = (VertifyCode)view.findViewById(R.id.ep_edit_dialog_invation_code);

        if (firstColor != 0){
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        }
        if (secondColor != 0){
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());
        message_tx.setText(content);
        first_tx.setText(confirm);
        second_tx.setText(cancle);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The window width is 70% of the screen width, truncated: a 1080-pixel-wide screen gives
        // 756.
        wl.width = (int) ((double)width * 0.7);
        window.setAttributes(wl);

        // A non-empty hint swaps the message for the code input; null or empty keeps the message,
        // so only one of the two views is visible.
        if (hintmsg != null && !"".equals(hintmsg)){
            edit_invation_code.setVisibility(View.VISIBLE);
            message_tx.setVisibility(View.GONE);
        } else {
            edit_invation_code.setVisibility(View.GONE);
            message_tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only read in init, so a call after the dialog is first shown does not recolor the button.
     */
    public void setFirstColor(int color){
        firstColor = color;
    }
    public void setSecondColor(int color){
        secondColor = color;
    }

    public void setBold(boolean bold){
        isBold = bold;
    }

    /**
     * One instance is made per button; both dispatch on the clicked view's id, do nothing when no
     * callback is set, and neither branch dismisses the dialog.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ep_btn_sport_setting_wifi:
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                }
                break;
            case R.id.ep_btn_sport_cancel:
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * The callback is looked up at click time, so it may be set before or after the dialog is
     * shown.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
