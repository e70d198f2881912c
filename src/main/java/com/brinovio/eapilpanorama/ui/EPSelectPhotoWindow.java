/*
 * Bottom popup offering take-photo and choose-photo buttons, whose clicks go to the listener the
 * caller supplies, plus a cancel button the window handles itself. The constructor inflates the
 * layout, wires the buttons and sets full width, content height, focus, a transparent background
 * and the popup animation. A touch released on the root view above the ep_pop_layout panel also
 * dismisses the window.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brinovio.eapilpanorama.R;

public class EPSelectPhotoWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    private View menuView;
    private Button btn_take_photo, btn_choose_photo, btn_photo_cancel;

    /**
     * Clicks on the two photo buttons go only to itemsOnClick, and the popup does not dismiss
     * itself for them, so that listener has to call dismiss.
     */
    public EPSelectPhotoWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.ep_photo_select_layout, null);
        btn_take_photo = (Button) menuView.findViewById(R.id.ep_btn_take_photo);
        btn_choose_photo = (Button) menuView.findViewById(R.id.ep_btn_choose_photo);
        btn_photo_cancel = (Button) menuView.findViewById(R.id.ep_photo_cancel);
        //设置按钮监听
        btn_choose_photo.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
        //取消按钮
        btn_photo_cancel.setOnClickListener(this);
        //设置SelectPicPopupWindow的View
        this.setContentView(menuView);
        //设置SelectPicPopupWindow弹出窗口的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置SelectPicPopupWindow弹出窗口的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗口可获取焦点
        this.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗口动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置SelectPicPopupWindow弹出窗口的背景
        this.setBackgroundDrawable(dw);
        //点击弹出区域上方时关闭
        menuView.setOnTouchListener(this); 
    }

    /**
     * Only the cancel button is registered with this listener, so every click here closes the
     * popup.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Panel top in menuView coordinates, the same frame as event.getY(). Example: with the top
        // at 300, a release at y 120 dismisses and a release at y 400 keeps the popup open.
        final int top = menuView.findViewById(R.id.ep_pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top) {
                dismiss();
            }
        }
        // Returning true consumes every touch on the root view, including presses that do not
        // dismiss.
        return true;
    }
}
