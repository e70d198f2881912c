/*
 * Shows an update prompt with confirm and cancel buttons, built in onCreate on the first show and
 * sized to 70% of the screen width. Each press passes through EPNoFastClickUtils.isFastClick
 * before it reaches doConfirm or doCancel on the listener set by setClicklistener. The dialog
 * never dismisses itself, so closing it is up to the caller.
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
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

public class EPUpdateDialog extends Dialog {

    private String title;// 标题
    private TextView btnConfirm, btnCancel;// 更新，取消
    private Context context;
    private View view;
    private ClickListenerInterface clickListenerInterface;

    public EPUpdateDialog(Context mContext) {
        super(mContext, R.style.MyDialogStyle);
        // Only the context is kept here; inflation waits for onCreate.
        this.context = mContext;
    }

    public interface ClickListenerInterface {

        void doCancel();

        void doConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_update_notify, null);
        setContentView(view);
        // Dialog.findViewById searches the content view, so these lookups only work after the
        // setContentView call above.
        btnConfirm = findViewById(R.id.ep_btn_up_confirm);
        btnCancel = findViewById(R.id.ep_btn_up_cancle);
        btnConfirm.setOnClickListener(new ClickListener());
        btnCancel.setOnClickListener(new ClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels * 0.7);
        // E.g. a 1080 px wide screen gives a 756 px wide dialog.
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ep_btn_up_cancle:
                    // The fast-click check comes before the null check, so a press judged too fast
                    // is dropped even when no listener is set. A press that passes reaches
                    // doCancel only if a listener exists. The confirm branch below follows the
                    // same order.
                    if (EPNoFastClickUtils.isFastClick()){
                        return;
                    }
                    if (clickListenerInterface != null)
                        clickListenerInterface.doCancel();

                    break;
                case R.id.ep_btn_up_confirm:
                    if (EPNoFastClickUtils.isFastClick()){
                        return;
                    }
                    if (clickListenerInterface != null)
                        clickListenerInterface.doConfirm();
                    break;
                default:
                    break;

            }

        }

    }
}
