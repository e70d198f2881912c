/*
 * Shows a two-button dialog with a plain-text title, a message and labels from string resources,
 * and either the message or a code-entry view depending on the hint string. It follows the same
 * flow as AppleDialog: the constructor stores values, onCreate runs init to inflate and fill the
 * views, and taps on either button reach the caller's ClickListenerInterface through one inner
 * listener class. The hint value "share" selects a third layout variant that keeps the message
 * visible and restyles the title. Colours must be set before the dialog is first shown, and the
 * text setters and setEdit work only after it is created.
 */
package org.brinovio.player.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.player.pickerview.view.VertifyCode;

public class EPAppleDialog extends Dialog {

    private Context context;
    /**
     * Null until init inflates the layout; setEdit dereferences it, so it must run after onCreate.
     */
    private View view;

    private VertifyCode edit_invation_code;
    private TextView title_tx;
    private TextView message_tx;
    private TextView first_tx;
    private TextView second_tx;


    private boolean isBold = false;

    /**
     * Zero means keep the layout colour; any other value is a colour resource applied once in
     * init.
     */
    @ColorRes
    private int firstColor = 0;

    @ColorRes
    private int secondColor = 0;

    private String title;

    /**
     * Three cases in init: null or empty shows the message, "share" shows the message with the
     * enlarged title, and any other text shows the code entry; the text itself is never displayed.
     */
    private String hint_tx;
    /**
     * Holds the title as a String, which init shows through setText(CharSequence) rather than the
     * resource overload used for the other texts.
     */
    private String titleId;
    @StringRes
    private int messageId;
    @StringRes
    private int firstId;
    @StringRes
    private int secondId;

    /**
     * May stay null; checked on every click, so it can be registered at any time before a tap.
     */
    private ClickListenerInterface clickListenerInterface;

    public EPAppleDialog(Context context, String TitleId, @StringRes int MessageId, @StringRes int FirstId, @StringRes int SecondId, String Hint_Message) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.titleId = TitleId;
        this.messageId = MessageId;
        this.firstId = FirstId;
        this.secondId = SecondId;
        this.hint_tx = Hint_Message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    /**
     * Binds the views before filling them, then sizes the window and finally picks the visible
     * variant from hint_tx.
     */
    private void init() {
        view = LayoutInflater.from(context).inflate(
                R.layout.ep_dialog_invatincode_common, null);
        setContentView(view);

        title_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_title);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_sport_setting_wifi);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_sport_cancel);
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code);
        if (firstColor != 0) {
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        }
        if (secondColor != 0) {
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());

        // A later setTitle_tx call replaces this text with a string resource.
        title_tx.setText(titleId);
        message_tx.setText(messageId);
        first_tx.setText(firstId);
        second_tx.setText(secondId);
        // A screen 1080 pixels wide gives a 756-pixel window; the cast truncates, so 1081 gives
        // 756.7 and then 756.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕宽度的70%
        dialogWindow.setAttributes(lp);

        if (hint_tx != null && !"".equals(hint_tx)) {
            // Checked only after the null-or-empty test, so equals here never runs on null.
            if (hint_tx.equals("share")){
                edit_invation_code.setVisibility(View.GONE);
                message_tx.setVisibility(View.VISIBLE);
                // setTextSize(float) takes scaled pixels, so the message becomes 12sp and the
                // title 15sp.
                message_tx.setTextSize(12);
                title_tx.setTextSize(15);
                // Stretches each title glyph horizontally to 2.2 times its normal width; nothing
                // in this class resets it.
                title_tx.setTextScaleX(2.2f);
                // Draws a synthetic bold through the title's Paint, independent of the typeface in
                // use.
                title_tx.getPaint().setFakeBoldText(true);
            }else {
                edit_invation_code.setVisibility(View.VISIBLE);
                message_tx.setVisibility(View.GONE);
            }
        } else {
            edit_invation_code.setVisibility(View.GONE);
            message_tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs onCreate to have run, as do the other three text setters, since the views are null
     * until init binds them.
     */
    public void setTitle_tx(@StringRes int id) {
        title_tx.setText(id);
    }

    public void setMessage_tx(@StringRes int id) {
        message_tx.setText(id);
    }

    public void settFirst_tx(@StringRes int id) {
        first_tx.setText(id);
    }

    public void setSecond_tx(@StringRes int id) {
        second_tx.setText(id);
    }

    /**
     * Read only in init, so this and setSecondColor must be called before the dialog is first
     * shown.
     */
    public void setFirstColor(@ColorRes int color) {
        this.firstColor = color;
    }

    public void setSecondColor(@ColorRes int color) {
        this.secondColor = color;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    /**
     * Returns the entered code, or null when nothing is entered or the dialog has not been
     * created.
     */
    public String getEditCode() {
        if (edit_invation_code != null) {
            String verificationCode = edit_invation_code.getVerificationCode();
            if (verificationCode.length() > 0) {
                return verificationCode;
            }
        }
        return null;
    }

    /**
     * Switches to code-entry mode after creation regardless of the hint, re-reading both views
     * from the inflated root.
     */
    public void setEdit() {
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        edit_invation_code.setVisibility(View.VISIBLE);
        message_tx.setVisibility(View.GONE);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {

        public void doCancel();

        public void doConfirm();

    }

    /**
     * The first button (ep_btn_sport_setting_wifi) calls doCancel and the second
     * (ep_btn_sport_cancel) calls doConfirm; other ids are ignored and the dialog stays open.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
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
            }
        }
    }


}
