/*
 * Shows a notification dialog with a message and up to two text buttons, built in onCreate from
 * the resource ids given to the constructor. Values set by the constructor and by setNotifyMessage
 * are applied in init once the layout is inflated, so the view fields stay null until the dialog
 * is first created. Button taps are routed by view id to a ClickListenerInterface registered with
 * setClicklistener. That listener can be set or replaced at any time, because the field is read on
 * each click.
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

/**
 * 消息通知框
 */

public class EPNotifyCommonDialog extends Dialog{

    private Context context;
    private View view;
    private TextView title_tx;
    private TextView message_tx;
    private TextView first_tx;
    private TextView second_tx;
    private View spiltView;
    private String title;
    private String message =null ;
    @StringRes
    private int messageId;
    @StringRes
    private int firstId;
    @StringRes
    private int secondId;
    @ColorRes
    private int firstColor = 0;
    @ColorRes
    private int secondColor = 0;

    private EPNotifyCommonDialog.ClickListenerInterface clickListenerInterface;

    /**
     * Pass -1 as FirstId or SecondId to hide that button, and 0 as a color to keep the layout's
     * color; MessageId is always used as a string resource.
     */
    public EPNotifyCommonDialog(Context context, @StringRes int MessageId,@StringRes int FirstId, @StringRes int SecondId, @ColorRes int firstClor, @ColorRes int secondColor){
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.messageId = MessageId;
        this.firstId = FirstId;
        this.secondId = SecondId;
        this.firstColor = firstClor;
        this.secondColor = secondColor;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Once set, it replaces the text from MessageId, at once when the dialog has already been
     * created.
     */
    public void setNotifyMessage(String message){
        this.message = message;
        // Before onCreate, message_tx is null, so the text is only stored and init applies it
        // later. A null message leaves the shown text unchanged, and once stored it makes init
        // fall back to messageId.
        if (message_tx != null && message != null){
            message_tx.setText(message);
        }
    }

    private void init(){

        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_notify_common,null);
        setContentView(view);
        title_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_notify_title);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_notify_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_notify_common_first);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_notify_common_second);
        spiltView = (View) view.findViewById(R.id.ep_view_dialog_common_spilt);

        if (firstColor != 0){
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        }
        if (secondColor != 0){
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        }
        // Either button being hidden also hides the splitter, so the splitter stays visible only
        // when both FirstId and SecondId are real ids.
        if (firstId==-1){
            first_tx.setVisibility(View.GONE);
            spiltView.setVisibility(View.GONE);
        }
        if (secondId==-1){
            second_tx.setVisibility(View.GONE);
            spiltView.setVisibility(View.GONE);
        }
        first_tx.setOnClickListener(new EPNotifyCommonDialog.clickListener());
        second_tx.setOnClickListener(new EPNotifyCommonDialog.clickListener());
        // The resource text is set first so that a message given through setNotifyMessage, applied
        // at the end of this block, overrides it.
        message_tx.setText(messageId);
        if (firstId != -1){
            first_tx.setText(firstId);
        }
        if (secondId != -1){
            second_tx.setText(secondId);
        }
        if (message != null){
            message_tx.setText(message);
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The window width is 70% of the screen width in pixels, truncated; for example, a 1080 px
        // wide screen gives (int)(1080 * 0.7) = 756 px.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕0.7
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(EPNotifyCommonDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks are matched by view id; any other id, or a null clickListenerInterface, does
            // nothing.
            int id = v.getId();
            switch (id){
                case R.id.ep_btn_notify_common_first:
                    if (clickListenerInterface !=null){
                        clickListenerInterface.doFirst();
                    }
                    break;
                case R.id.ep_btn_notify_common_second:
                    if (clickListenerInterface !=null){
                        clickListenerInterface.doSecond();
                    }
                    break;
            }
        }
    };

    public interface ClickListenerInterface {

        void doFirst();
        void doSecond();
    }
}
