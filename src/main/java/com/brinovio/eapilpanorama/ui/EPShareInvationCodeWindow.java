/*
 * Shows a full-width share popup whose content depends on the type string. With "share_pic" it
 * shows a horizontal list of share targets from the given list, with two page indicators that swap
 * highlight as the list scrolls. With "share_code" it shows three fixed buttons. In both modes,
 * taps on share entries go to listeners supplied by the caller. Only the cancel button is handled
 * here, and it dismisses the popup. A touch on the inflated root that is released above the inner
 * popup layout also closes it.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.ShareTypeRecycleViewAdapter;
import com.brinovio.eapilpanorama.dao.ShareTypeDao;

import java.util.List;

public class EPShareInvationCodeWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener,ShareTypeRecycleViewAdapter.OnItemClickListener {
    private View menuView;

    private CheckedTextView btn_msg;
    private CheckedTextView btn_wechat;
    private CheckedTextView btn_qq;
    private Button btn_photo_cancel;

    private RecyclerView share_list;

    private CheckedTextView btn_friend;
    private CheckedTextView btn_weibo;
    private CheckedTextView btn_zone;
    private CheckedTextView btn_faceboook;
    private CheckedTextView btn_twitter;
    private CheckedTextView btn_instagram;
    private CheckedTextView btn_youtobe;

    private Context context;

    private String type;
    private List<ShareTypeDao> lists;

    private ShareTypeRecycleViewAdapter adapter;

    private ImageView  img_left;
    private ImageView  img_right;




    /**
     * The type must not be null, because equals is called on it. The lists are used only in
     * "share_pic" mode, where they feed the adapter and the indicator check.
     */
    public EPShareInvationCodeWindow(Activity context, View.OnClickListener onClickListener, ShareTypeRecycleViewAdapter.OnItemClickListener listener,List<ShareTypeDao> lists, String type) {

        super(context);

        this.type = type;
        this.context = context;
        this.lists = lists;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(type.equals("share_pic")){
            menuView = inflater.inflate(R.layout.ep_share_list_layout, null);

            share_list = menuView.findViewById(R.id.ep_recycle_share);

            img_left = menuView.findViewById(R.id.img_indicator_one);
            img_right = menuView.findViewById(R.id.img_indicator_two);

            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            share_list.setLayoutManager(manager);
            // Scroll events drive the two indicator images, which exist only in this layout.
            share_list.setOnScrollListener(new OnRecycleScrollListener());
            adapter = new ShareTypeRecycleViewAdapter(context,lists);
            share_list.setAdapter(adapter);

            btn_photo_cancel = menuView.findViewById(R.id.ep_btn_invation_code_cancle_pic);
            btn_photo_cancel.setOnClickListener(this);

            // Item taps are reported to the caller's listener, so this class's own onItemClick is
            // not what the adapter calls.
            adapter.setOnItemClickListener(listener);

            menuView.setOnTouchListener(this);

            // With fewer than five entries, only the left indicator is shown. For example, a list
            // of 4 hides the right image, while a list of 5 keeps both.
            if(lists.size() < 5){
                img_right.setVisibility(View.GONE);
            }
        }else if(type.equals("share_code")){
            menuView = inflater.inflate(R.layout.ep_share_code_layout, null);

            btn_msg = menuView.findViewById(R.id.ep_btn_msg);
            btn_wechat = menuView.findViewById(R.id.ep_btn_wechat);
            btn_qq = menuView.findViewById(R.id.ep_btn_qq);
            btn_photo_cancel = menuView.findViewById(R.id.ep_btn_invation_code_cancle);

            // These three buttons report to the caller's listener rather than to this window, so
            // tapping them does not dismiss it here.
            btn_msg.setOnClickListener(onClickListener);
            btn_qq.setOnClickListener(onClickListener);
            btn_wechat.setOnClickListener(onClickListener);

            btn_photo_cancel.setOnClickListener(this);
            menuView.setOnTouchListener(this);
        }



        this.setContentView(menuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Making the popup focusable lets it take key input, such as the back key, while it is
        // shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // A colour of 0 is fully transparent, so only the inflated layout is visible behind the
        // popup edges.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        this.setBackgroundDrawable(colorDrawable);
    }


    /**
     * Only the sign of dx matters. A positive dx highlights the right indicator, while zero or
     * negative highlights the left one, so a zero-dx callback also selects the left indicator.
     */
    private class  OnRecycleScrollListener extends  RecyclerView.OnScrollListener{
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


            new DisplayMetrics();

            // Highlight the indicator matching the scroll direction
            if(dx > 0){
                img_right.setImageResource(R.drawable.ep_shape_indicator_blue);
                img_left.setImageResource(R.drawable.ep_shape_indicator_gray);
            }else{
                img_left.setImageResource(R.drawable.ep_shape_indicator_blue);
                img_right.setImageResource(R.drawable.ep_shape_indicator_gray);
            }


        }
    }

    @Override
    public void onItemClick(View view, int i) {

    }



    /**
     * Only the cancel button is wired to this listener, so every call closes the popup.
     */
    @Override
    public void onClick(View v) {


        dismiss();
    }


    /**
     * The release point's y, measured in the inflated root view's coordinates, is compared with
     * the top of the inner popup layout. For example, with a top of 120, releasing at y 80
     * dismisses and releasing at 150 does not. If that layout is absent, the touch is consumed and
     * nothing happens. The method always returns true, so every touch on the root is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int top;
        View rootView = menuView.findViewById(R.id.ep_layout_invation_pup);

        if(rootView == null)
            return true;
        top = rootView.getTop();

        // Dismiss when the touch is released above the popup content
        int y= (int) event.getY();
        // Only the release counts, so a gesture that starts above the content but ends inside it
        // keeps the popup open.
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(y<top){

                dismiss();
            }
        }

        return true;
    }
}
