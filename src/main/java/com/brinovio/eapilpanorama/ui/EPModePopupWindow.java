/*
 * Shows a caller-supplied view as a focusable, content-sized popup with a transparent background
 * and an animation style. It closes when a touch is lifted above one inner child.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinovio.eapilpanorama.R;

public class EPModePopupWindow extends PopupWindow implements View.OnTouchListener {

    private RelativeLayout epr_mode_plant;
    private RelativeLayout epr_mode_wide;
    private RelativeLayout epr_mode_vr;
    private RelativeLayout epr_mode_normal;
    private Context context;
    private View view;

    public EPModePopupWindow(Context context, View view) {

        super(context);
        this.view = view;
        // Measured without limits so the content has a size before the popup is shown at
        // wrap-content width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        view.setOnTouchListener(this);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

    }

    /**
     * Compares the lift point, in the content view's own coordinates, with the top of
     * ep_layout_invation_pup; lifting at or below it keeps the popup open. Returns true, so every
     * touch on the content is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 手指在弹窗内容上方抬起时关闭弹窗
        int height = view.findViewById(R.id.ep_layout_invation_pup).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }
        return true;
    }

}
