/*
 * Shows a message with up to two buttons under the BrinovioDialogStyle theme, with every text
 * given as a resource id. The views are built in onCreate on the first show, so setTextSize has no
 * effect before then, while setNotifyMessage keeps its text for later. A button id of -1 hides
 * that button, and hiding both also hides the top divider. Presses are routed by view id to
 * doFirst or doSecond on the listener. The dialog never dismisses itself.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

public class EPNotifyCommonDialog extends Dialog {


    private ClickListenerInterface clickListenerInterface;
    private TextView title_tx;
    private TextView message_tx;
    private TextView first_tx;
    private TextView second_tx;
    /**
     * String resource ids for the two button texts; -1 marks that the button is hidden.
     */
    private int firstId;
    private int secondId;
    private String title;
    /**
     * When not null, this replaces the messageId text at the end of init.
     */
    private String message = null;
    private int messageId;
    /**
     * Colour resource ids for the button texts; 0 keeps the colour the layout gives.
     */
    private int firstColor = 0;
    private int secondColor = 0;

    private View spiltView;
    private View splitViewTop;
    private View view;

    private Context context;

    public interface ClickListenerInterface {

        void doFirst();

        void doSecond();
    }


    public EPNotifyCommonDialog(Context mContext, int messageId, int firstId, int secondId, int firstColor, int secondColor) {
        super(mContext, R.style.BrinovioDialogStyle);
        this.context = mContext;
        this.messageId = messageId;
        this.firstId = firstId;
        this.secondId = secondId;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

    /**
     * textId is a dimension resource. getDimension returns pixels, which is why COMPLEX_UNIT_PX is
     * used. A call made before onCreate, or with textId 0, changes nothing and is not remembered.
     */
    public void setTextSize(int textId) {
        if (message_tx != null) {
            if (textId == 0) {
                return;
            }
            message_tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    /**
     * The string is applied in onCreate, where it replaces the text from messageId, and at once
     * when the dialog has already been created.
     */
    public void setNotifyMessage(String message) {
        this.message = message;
        if (message_tx != null && message != null) {
            message_tx.setText(message);
        }
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_notify_common, null);
        setContentView(view);

        title_tx = view.findViewById(R.id.ep_tx_dialog_notify_title);
        message_tx = view.findViewById(R.id.ep_tx_dialog_notify_message);
        first_tx = view.findViewById(R.id.ep_btn_notify_common_first);
        second_tx = view.findViewById(R.id.ep_btn_notify_common_second);
        spiltView = view.findViewById(R.id.ep_view_dialog_common_spilt);
        splitViewTop = view.findViewById(R.id.ep_comm_dialog_split);

        if (firstColor != 0) {
            first_tx.setTextColor(context.getResources().getColor(firstColor));

        }
        if (secondColor != 0) {
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }

        // The single divider spiltView sits between the two buttons, so hiding either button
        // removes it. E.g. firstId -1 with a valid secondId leaves one button and no divider.
        if (firstId == -1) {
            first_tx.setVisibility(View.GONE);
            spiltView.setVisibility(View.GONE);
        }

        if (secondId == -1) {
            second_tx.setVisibility(View.GONE);
            spiltView.setVisibility(View.GONE);
        }

        // The top divider is hidden only when neither button shows, so a dialog without buttons
        // has no divider at all.
        if (firstId == -1 && secondId == -1) {
            splitViewTop.setVisibility(View.GONE);
        }


        // Both buttons use the same listener class, and onClick tells them apart by view id.
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());

        // messageId is always applied first, and a stored message string, if there is one,
        // overwrites it a few steps later.
        message_tx.setText(messageId);

        if (firstId != -1)
            first_tx.setText(firstId);

        if (secondId != -1) {
            second_tx.setText(secondId);
        }

        if (message != null) {
            message_tx.setText(message);
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);

    }


    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }


    private class clickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ep_btn_notify_common_first:
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doFirst();
                    }
                    break;
                case R.id.ep_btn_notify_common_second:
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doSecond();
                    }
                    break;
                default:
                    break;


            }
        }
    }
}
