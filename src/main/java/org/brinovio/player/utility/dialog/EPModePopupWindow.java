/*
 * Wraps a caller-supplied view in a focusable, content-sized popup with a transparent background,
 * and closes it when a touch is released in the area above the inner layout
 * ep_layout_invation_pup.
 */
package org.brinovio.player.utility.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.brinovio.anplayer.R;

public class EPModePopupWindow extends PopupWindow implements View.OnTouchListener {
    private Context context;
    private View view;
    private RelativeLayout epr_mode_plant;
    private RelativeLayout epr_mode_wide;
    private RelativeLayout epr_mode_vr;
    private RelativeLayout epr_mode_normal;



    public EPModePopupWindow(Context context, View view) {
        super(context);
        this.view = view;
        // Unspecified specs give the view its natural size before the popup is shown.
        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        view.setOnTouchListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // dismiss when the touch is released above the popup's content layout
        int height = view.findViewById(R.id.ep_layout_invation_pup).getTop();
        int y=(int) event.getY();
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(y<height){
                dismiss();
            }
        }
        // Every touch reaching the root is consumed, whether or not it dismisses.
        return true;
    }
}
