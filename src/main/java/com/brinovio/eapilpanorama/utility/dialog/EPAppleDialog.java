/*
 * Two-button dialog like AppleDialog, adding a title, its own style and layout, and access to the
 * entered code. init runs from onCreate on first show: it inflates the layout, applies colors set
 * beforehand, fills title, message and button texts, and sets the width to 70% of the screen. The
 * hint picks the body: null or empty shows the message, "share" shows the message with a larger,
 * stretched, fake-bold title, and any other value shows the VertifyCode input. setEdit needs the
 * inflated view, so it must follow onCreate, while getEditCode returns null before then.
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

public class EPAppleDialog extends Dialog {
    private Context context;
    private TextView title_tx,message_tx;
    private TextView first_tx, second_tx;
    private VertifyCode edit_invation_code;
    private String title,hint_tx;
    /**
     * Literal title text, set with setText(CharSequence), unlike the int resource ids below.
     */
    private String titleId;
    private int messageId, firstId, secondId;
    private ClickListenerInterface clickListenerInterface;
    private boolean isBold = false;
    private int firstColor = 0, secondColor = 0;
    private View view;

    /**
     * Only hint_tx's value chooses the body style; it is never shown as text.
     */
    public EPAppleDialog(Context context,String titleId, int messageId, int firstId, int secondId,String hint_tx) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.titleId = titleId;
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
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_invatincode_common, null);
        setContentView(view); // 自定义布局应该在这里添加，要在dialog.show()的前面

        title_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_title);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_sport_setting_wifi);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_sport_cancel);
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code) ;
        // Colors are read here, so setFirstColor and setSecondColor must be called before the
        // dialog is first shown.
        if (firstColor != 0) {
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        }
        if (secondColor != 0) {
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());

        // The three int fields below go through setText(int) and must be valid string resource
        // ids.
        title_tx.setText(titleId);
        message_tx.setText(messageId);
        first_tx.setText(firstId);
        second_tx.setText(secondId);


        // 设置宽度
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: a 720-pixel-wide screen gives 720 * 0.70 = 504 pixels, truncated by the cast.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.70); // 宽度
        dialogWindow.setAttributes(lp);

        // "share" 显示消息样式，其它提示文字显示验证码输入框
        if (hint_tx != null && ! "".equals(hint_tx)) {
            // Exact, case-sensitive match; "Share" would fall to the code-input branch.
            if(this.hint_tx.equals("share")){
                edit_invation_code.setVisibility(View.GONE);
                message_tx.setVisibility(View.VISIBLE);
                // setTextSize takes sp units; a scale of 2.2 stretches title glyphs to 2.2 times
                // their normal width.
                message_tx.setTextSize(12);
                title_tx.setTextSize(15);
                title_tx.setTextScaleX(2.2f);
                title_tx.getPaint().setFakeBoldText(true);
            }else {
                edit_invation_code.setVisibility(View.VISIBLE);
                message_tx.setVisibility(View.GONE);
            }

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

    /**
     * Returns the entered code, or null both for an empty entry and before init has run, so
     * callers cannot tell those apart.
     */
    public String getEditCode() {
        if (edit_invation_code != null) {
            String code = edit_invation_code.getVerificationCode();
            if (code.length() > 0) {
                return code;
            }
        }
        return null;
    }

    /**
     * Forces the code-input body regardless of hint by looking both views up again in the inflated
     * layout; before onCreate view is null and this throws NullPointerException.
     */
    public void setEdit() {
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code) ;
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        edit_invation_code.setVisibility(View.VISIBLE);
        message_tx.setVisibility(View.GONE);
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
