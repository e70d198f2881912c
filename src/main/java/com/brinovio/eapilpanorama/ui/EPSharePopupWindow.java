/*
 * Shows a wrap-content popup with three share labels whose clicks all go to the caller's listener.
 * The popup closes when the user touches outside it, or when a touch on its content view is
 * released above the epl_share_contact layout.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

public class EPSharePopupWindow
        extends PopupWindow
        implements View.OnClickListener, View.OnTouchListener {

    private View contentView;
    private TextView btn_sina;
    private TextView btn_wechat;
    private TextView btn_qq;

    public EPSharePopupWindow(Activity activity, View.OnClickListener onClickListener) {

        // The layout is inflated without a parent, so its size comes from the wrap-content width
        // and height set below.
        contentView = LayoutInflater.from(activity).inflate(R.layout.ep_widown_share_contact, null);

        btn_wechat = contentView.findViewById(R.id.ep_tx_share_wechat);
        btn_qq = contentView.findViewById(R.id.ep_tx_share_qq);
        btn_sina = contentView.findViewById(R.id.ep_tx_share_sina);
        btn_wechat.setOnClickListener(onClickListener);
        btn_qq.setOnClickListener(onClickListener);
        btn_sina.setOnClickListener(onClickListener);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //透明背景
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

        this.setBackgroundDrawable(new BitmapDrawable());
        //点击外部区域可关闭
        this.setOutsideTouchable(true);
        contentView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * The release y is measured in the content view's coordinates and compared with the inner
     * layout's top. For example, with a top of 100, releasing at y 40 dismisses. Every touch is
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int top = contentView.findViewById(R.id.epl_share_contact).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top) {
                dismiss();
            }
        }
        return true;
    }

}
