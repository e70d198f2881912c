/*
 * Shows a full-width share menu whose layout depends on type. "share_pic" wires the friend, weibo,
 * zone, wechat and qq buttons, and "share_code" wires the msg, wechat and qq buttons. Share
 * buttons report to the caller's listener. The cancel button and an ACTION_UP above the menu panel
 * dismiss the window through this class's own onClick and onTouch.
 */
package org.brinovio.player.utility.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import org.brinovio.anplayer.R;

public class EPShareInvationCodeWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	private Button btn_photo_cancel;
	private CheckedTextView btn_friend, btn_weibo, btn_zone,btn_wechat,btn_qq;
	private CheckedTextView btn_msg;
	private View menuView;
	private String type;

	public EPShareInvationCodeWindow(Activity context, View.OnClickListener itemClickListener, final String type) {
		super(context);
		this.type=type;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Any type value other than these two leaves menuView null and wires no buttons before
		// setContentView.
		if(type.equals("share_pic")) {
			menuView = inflater.inflate(R.layout.ep_share_pic_layout, null);
			btn_friend = (CheckedTextView) menuView.findViewById(R.id.ep_btn_friend);
			btn_weibo = (CheckedTextView) menuView.findViewById(R.id.ep_btn_weibo);
			btn_zone = (CheckedTextView) menuView.findViewById(R.id.ep_btn_zone);
			btn_wechat = (CheckedTextView) menuView.findViewById(R.id.ep_btn_wechat_pic);
			btn_qq = (CheckedTextView) menuView.findViewById(R.id.ep_btn_qq_pic);
			btn_photo_cancel = (Button) menuView.findViewById(R.id.ep_btn_invation_code_cancle_pic);
			// The caller's listener only receives the share taps; nothing here dismisses the
			// window after them, so the caller must do so if needed.
			btn_friend.setOnClickListener(itemClickListener);
			btn_weibo.setOnClickListener(itemClickListener);
			btn_zone.setOnClickListener(itemClickListener);
			btn_wechat.setOnClickListener(itemClickListener);
			btn_qq.setOnClickListener(itemClickListener);
			btn_photo_cancel.setOnClickListener(this);
			menuView.setOnTouchListener(this);
		}else if(type.equals("share_code")){
			menuView = inflater.inflate(R.layout.ep_share_code_layout, null);
			btn_msg = (CheckedTextView) menuView.findViewById(R.id.ep_btn_msg);
			btn_wechat = (CheckedTextView) menuView.findViewById(R.id.ep_btn_wechat);
			btn_qq = (CheckedTextView) menuView.findViewById(R.id.ep_btn_qq);
			btn_photo_cancel = (Button) menuView.findViewById(R.id.ep_btn_invation_code_cancle);
			btn_msg.setOnClickListener(itemClickListener);
			btn_qq.setOnClickListener(itemClickListener);
			btn_wechat.setOnClickListener(itemClickListener);
			btn_photo_cancel.setOnClickListener(this);
			menuView.setOnTouchListener(this);
		}
		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		// The cancel button is the only view given this listener, so any click reaching here
		// dismisses the window.
		dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The top edge of the menu panel, in menuView coordinates, is the line that separates taps
		// outside the menu from taps inside it.
		int height = menuView.findViewById(R.id.ep_layout_invation_pup).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// For example, if the panel's top is 400 px, releasing at y = 250 dismisses the
			// window, while releasing at y = 500 keeps it open.
			if (y<height){
				dismiss();
			}
		}
		// Returning true consumes every touch on menuView, whether it lands inside the panel or
		// above it.
		return true;
	}

}
