/*
 * Two-button dialog whose body is either a message or a VertifyCode input, sized to 70% of the
 * screen width. The constructor only stores ids and the hint; init, run from onCreate when the
 * dialog is first shown, inflates the layout, applies colors, sets texts and picks the body. Taps
 * on either button go to the ClickListenerInterface set with setClicklistener.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.pickerview.view.VertifyCode;

public class AppleDialog extends Dialog {
    private Context context;
    private TextView message_tx;
    private TextView first_tx, second_tx;
    private VertifyCode edit_invation_code;
    /**
     * String resource ids, passed to TextView.setText(int) in init, so each must be a valid
     * resource id.
     */
    private int messageId, firstId, secondId;
    private String hint_tx;
    private ClickListenerInterface clickListenerInterface;
    private boolean isBold = false;
    /**
     * Color resource ids; 0 means keep the color from the layout.
     */
    private int firstColor = 0, secondColor = 0;
    private View view;

    /**
     * hint_tx only decides which body is visible; its text is not put into any view.
     */
    public AppleDialog(Context context, int messageId, int firstId, int secondId,String hint_tx) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.messageId = messageId;
        this.firstId = firstId;
        this.secondId = secondId;
        this.hint_tx = hint_tx;
    }

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_common, null);
        setContentView(view); // 自定义布局应该在这里添加，要在dialog.show()的前面
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_sport_setting_wifi);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_sport_cancel);
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code) ;
        // Colors are read here in onCreate, so setFirstColor and setSecondColor take effect only
        // if called before the dialog is first shown.
        if (firstColor != 0) {
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        }
        if (secondColor != 0) {
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }
        // One listener class serves both buttons and tells them apart by view id.
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());
        message_tx.setText(messageId);
        first_tx.setText(firstId);
        second_tx.setText(secondId);


        // 设置宽度
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: a 1080-pixel-wide screen gives 1080 * 0.70 = 756 pixels; the cast drops any
        // fraction.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.70); // 宽度
        dialogWindow.setAttributes(lp);

        // 有提示文字时显示验证码输入框
        if (hint_tx != null && ! "".equals(hint_tx)) {
            // Any non-empty hint swaps the message for the code input; null or "" keeps the
            // message.
            edit_invation_code.setVisibility(View.VISIBLE);
            message_tx.setVisibility(View.GONE);
        }else {
            edit_invation_code.setVisibility(View.GONE);
            message_tx.setVisibility(View.VISIBLE);
        }

    }

    public void setFirstColor(int id) {
        this.firstColor = id;
    }

    public void setSecondColor(int id) {
        this.secondColor = id;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches by the clicked view's id; with no listener set, taps are ignored and the
            // dialog stays open.
            switch (v.getId()) {
                case R.id.ep_btn_sport_cancel:
                    if (clickListenerInterface != null)
                        clickListenerInterface.doConfirm();
                    break;
                case R.id.ep_btn_sport_setting_wifi:
                    if (clickListenerInterface != null)
                        clickListenerInterface.doCancel();
                    break;
                default:

                    break;
            }
        }
    }
}
