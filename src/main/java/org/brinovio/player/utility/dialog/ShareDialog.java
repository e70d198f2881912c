/*
 * Shows a two-button text dialog whose title, message and button labels come from constructor
 * strings and are applied when the dialog is first created. A non-empty hintmsg switches to a
 * compact style with smaller message text and a stretched, bold title; the hint string itself is
 * never displayed. The layout's VertifyCode view is always hidden, leaving only the message
 * visible. Button taps are routed by view id to a ClickListenerInterface set through
 * setClicklistener.
 */
package org.brinovio.player.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.player.pickerview.view.VertifyCode;

public class ShareDialog extends Dialog{

    private Context context;
    private View view;
    private TextView title_tx;
    private TextView message_tx;
    private TextView first_tx;
    private TextView second_tx;
    private VertifyCode edit_invation_code;
    private String title;
    private String content;
    private String hintmsg;
    private String confirm;
    private String cancle;
    /**
     * The color fields are read only in init, so setFirstColor and setSecondColor take effect only
     * if called before the dialog is first created; 0 keeps the layout's color.
     */
    @ColorRes
    private int firstColor = 0;
    @ColorRes
    private int secondColor = 0;
    private boolean isBold = false;

    private ClickListenerInterface clickListenerInterface;

    public ShareDialog(Context context, String title, String content, String confirm, String cancle, String hintmsg) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.title = title;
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

    private void init(){

        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_common,null);
        setContentView(view);
        title_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_title);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_sport_setting_wifi);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_sport_cancel);
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code);

        if (firstColor != 0){
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        }
        if (secondColor != 0){
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());
        title_tx.setText(title);
        message_tx.setText(content);
        first_tx.setText(confirm);
        second_tx.setText(cancle);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The width is 70% of the screen width in pixels, truncated; for example, 720 px gives 504
        // px.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕0.7
        dialogWindow.setAttributes(lp);

        // A null or empty hintmsg keeps the layout's default text sizes; any other value, for
        // example "tip", triggers the compact style.
        if(hintmsg!=null && !"".equals(hintmsg)){
            message_tx.setTextSize(12);
            title_tx.setTextSize(15);
            // Stretches the title glyphs horizontally to 2.2 times their normal width.
            title_tx.setTextScaleX(2.2f);
            TextPaint tp=title_tx.getPaint();
            tp.setFakeBoldText(true);
        }
        // This runs on every init, so the verification code input never shows in this dialog.
        edit_invation_code.setVisibility(View.GONE);
        message_tx.setVisibility(View.VISIBLE);
    }

    /**
     * The view fields are null until onCreate has run, so these text setters need the dialog to
     * have been created first.
     */
    public void setTitle_tx(String id){
        title_tx.setText(id);
    }

    public void setMessage_tx(String id){
        message_tx.setText(id);
    }

    public void settFirst_tx(String id){
        first_tx.setText(id);
    }

    public void setSecond_tx(String id){
        second_tx.setText(id);
    }

    public void setFirstColor(@ColorRes int color){
        firstColor = color;
    }

    public void setSecondColor(@ColorRes int color){
        secondColor = color;
    }

    public void setBold(boolean isBold){
        this.isBold = isBold;
    }

    public void setClicklistener(ShareDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks are matched by view id; any other id, or a null clickListenerInterface, does
            // nothing.
            int id = v.getId();
            switch (id){
                case R.id.ep_btn_sport_setting_wifi:
                    if (clickListenerInterface !=null){
                        clickListenerInterface.doCancel();
                    }
                    break;
                case R.id.ep_btn_sport_cancel:
                    if (clickListenerInterface !=null){
                        clickListenerInterface.doConfirm();
                    }
                    break;
            }
        }
    };

    public interface ClickListenerInterface {

        void doCancel();
        void doConfirm();
    }
}
