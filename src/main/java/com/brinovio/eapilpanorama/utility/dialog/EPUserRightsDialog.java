/*
 * Shows a privacy-policy consent dialog with a checkbox, a policy text and a confirm area, built
 * in onCreate on the first show. Part of the policy text is coloured blue, and tapping the text
 * opens EPActivityUserRights. Pressing confirm reports to ConfirmClickListener.onConfirmClick
 * whether the checkbox is ticked. It does not dismiss the dialog and does not block confirm when
 * the box is unchecked. The dialog is made non-cancelable, so Back and touches outside do not
 * close it.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.ui.EPActivityUserRights;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

public class EPUserRightsDialog extends Dialog {

    private RelativeLayout bindConfirm;// 确定
    private Context context;
    private ConfirmClickListener confirmClickListener;

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public interface ConfirmClickListener {
        void onConfirmClick(boolean selected);
    }

    public EPUserRightsDialog(Context mContext) {
        super(mContext, R.style.MyDialogStyle);
        this.context = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_layout_user_rights, null);
        setContentView(view);
        CheckBox checkBox = view.findViewById(R.id.ep_check_user_rights);
        TextView tv = view.findViewById(R.id.ep_tx_user_rights);
        String content = context.getResources().getString(R.string.ep_privacy_policy_text);
        String color = context.getResources().getString(R.string.ep_privacy_policy_color_text);
        // The coloured range is the first occurrence of ep_privacy_policy_color_text within
        // ep_privacy_policy_text, so the second string must appear in the first. E.g. content
        // "Read the policy" with color "policy" gives start 9 and end 15. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge uncoloured.
        int colorContentStart = content.indexOf(color);
        int colorContentEnd = content.indexOf(color) + color.length();
        SpannableString word = new SpannableString(content);
        word.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ep_color_blue)),
                colorContentStart, colorContentEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(word);
        bindConfirm = view.findViewById(R.id.rl_confirm_bind);
        // The checkbox is handed to the listener object, so its ticked state is read at the moment
        // confirm is pressed, not when the dialog is built.
        bindConfirm.setOnClickListener(new ViewConfirmClickListener(checkBox));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap for which isFastClick returns true ends here, before any activity is
                // started.
                if (EPNoFastClickUtils.isFastClick()){
                    return;
                }
                // The activity is started from the dialog's stored context, and nothing here
                // dismisses the dialog.
                Intent intent = new Intent(context,EPActivityUserRights.class);
                context.startActivity(intent);
            }
        });
        try {
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            lp.width = (int) (dm.widthPixels * 0.7);
            dialogWindow.setAttributes(lp);
            // setCancelable is inside the try, so it only runs if the window sizing above
            // completes without throwing.
            setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewConfirmClickListener implements android.view.View.OnClickListener {

        private CheckBox checkBox;

        public ViewConfirmClickListener(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            if (EPNoFastClickUtils.isFastClick()){
                return;
            }
            if (confirmClickListener != null) {
                confirmClickListener.onConfirmClick(checkBox.isChecked());
            }
        }
    }

}
