/*
 * Bottom pop-up menu offering take-photo, choose-photo and cancel. The constructor inflates the
 * menu layout and passes the two photo buttons to the caller's listener. It keeps the cancel
 * button and outside touches for itself so it can dismiss. The window is full width, wraps its
 * height, takes focus and uses a transparent background with a slide animation style.
 */
package org.brinovio.player.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import org.brinovio.anplayer.R;

/**
 * 本类实现一个底部弹出式菜单 <br/>
 */

public class EPSelectPhotoWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private View menuView;

    public EPSelectPhotoWindow(Activity context, View.OnClickListener itemClickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.ep_photo_select_layout, null);
        Button btn_take_photo = (Button) menuView.findViewById(R.id.ep_btn_take_photo);
        Button btn_choose_photo = (Button) menuView.findViewById(R.id.ep_btn_choose_photo);
        Button btn_photo_cancel = (Button) menuView.findViewById(R.id.ep_photo_cancel);
        btn_choose_photo.setOnClickListener(itemClickListener);
        btn_take_photo.setOnClickListener(itemClickListener);
        // Cancel goes to this class's onClick, which only dismisses. The caller's listener handles
        // the two photo buttons and has to dismiss the window itself if it wants that.
        btn_photo_cancel.setOnClickListener(this);

        this.setContentView(menuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        this.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        menuView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * A touch released above the top edge of ep_pop_layout counts as a tap outside the panel and
     * dismisses the window. For example, with the panel top at 800 px, a release at y=500 closes
     * it. Returning true consumes every touch event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int height = menuView.findViewById(R.id.ep_pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }
        return true;
    }
}
