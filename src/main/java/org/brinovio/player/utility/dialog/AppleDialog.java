/*
 * Shows a two-button dialog whose message and button labels are string resources given to the
 * constructor, with an optional code-entry view in place of the message. The constructor only
 * stores values; the views exist only once onCreate has run init, so call order matters: colours
 * must be set before the dialog is first shown, and the text setters, setEdit and getEditCode's
 * code entry only work afterwards. Both buttons share one inner listener class that forwards taps
 * to the caller's ClickListenerInterface, read at click time.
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

public class AppleDialog extends Dialog {

    private Context context;
    /**
     * Root inflated in init and null until onCreate; setEdit dereferences it, so it must not run
     * before the dialog is created.
     */
    private View view;

    private VertifyCode edit_invation_code;
    private TextView title_tx;
    private TextView message_tx;
    private TextView first_tx;
    private TextView second_tx;


    private boolean isBold = false;

    /**
     * Zero keeps the layout's own colour; any other value is a colour resource applied in init, so
     * setting it after the dialog is created has no visible effect.
     */
    @ColorRes
    private int firstColor = 0;

    @ColorRes
    private int secondColor = 0;

    private String title;

    /**
     * Only tested for null or empty: any other value swaps the message for the code entry, and the
     * text itself is never displayed.
     */
    private String hint_tx;
    @StringRes
    private int messageId;
    @StringRes
    private int firstId;
    @StringRes
    private int secondId;

    /**
     * May stay null; each click checks it, so a listener can be attached at any time before a
     * button is tapped.
     */
    private ClickListenerInterface clickListenerInterface;

    /**
     * Stores the ids and hint only; the ids must be valid string resources because init hands them
     * straight to setText(int).
     */
    public AppleDialog(Context context, @StringRes int MessageId, @StringRes int FirstId, @StringRes int SecondId, String Hint_Message) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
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
     * title_tx is bound here but never filled, so the title keeps the layout's text until
     * setTitle_tx is called.
     */
    private void init() {
        view = LayoutInflater.from(context).inflate(
                R.layout.ep_dialog_common, null);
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
        // Two separate listener instances read the same outer clickListenerInterface field, so
        // they tell the buttons apart by view id.
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());

        message_tx.setText(messageId);
        first_tx.setText(firstId);
        second_tx.setText(secondId);
        // On a screen 1080 pixels wide the window becomes 756 pixels; the int cast drops any
        // fraction, so 1081 gives 756.7 and then 756.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕宽度的70%
        dialogWindow.setAttributes(lp);

        // Exactly one of the code entry and the message is visible: a hint such as "x" shows the
        // code entry, while null or "" shows the message.
        if (hint_tx != null && !"".equals(hint_tx)) {
            edit_invation_code.setVisibility(View.VISIBLE);
            message_tx.setVisibility(View.GONE);
        } else {
            edit_invation_code.setVisibility(View.GONE);
            message_tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the three text setters below, this needs onCreate to have bound the views, and it
     * replaces whatever text init put there.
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
     * Returns the entered code, or null when the entry is empty or the dialog has not been created
     * yet.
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
     * Forces code-entry mode after creation whatever the hint was, looking both views up again
     * from the already inflated root.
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
     * (ep_btn_sport_cancel) calls doConfirm; other ids do nothing. Neither branch dismisses the
     * dialog, so the callback must do that if wanted.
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
