/*
 * Pops up a small two-choice resolution picker inflated from a layout, sized to its content and
 * focusable. The caller fills both labels with setTxText and gets taps on both through a single
 * View.OnClickListener, telling them apart by view id. When isShare is true, the first choice is
 * hidden.
 */
package org.brinovio.player.utility.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.brinovio.anplayer.R;

/**
 * 选择超清或高清对话框
 */

public class EPResPopupWindow extends PopupWindow {

    private View view;
    private TextView txChao;
    private TextView txHigh;
    private View.OnClickListener onClickListener;

    public EPResPopupWindow(Context context, boolean isShare){

        view = LayoutInflater.from(context).inflate(R.layout.ep_rel_popup,null);
        this.setContentView(view);
        txChao = (TextView) view.findViewById(R.id.tx_pop_rel_chao);
        txHigh = (TextView) view.findViewById(R.id.tx_pop_rel_high);
        if (isShare){
            txChao.setVisibility(View.GONE);
        }

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // Uses a fully transparent background (alpha 0), so only the inflated layout is drawn.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    public View getView(){
        return view;
    }

    public void setTxText(String first,String second){
        if (txChao != null){
            txChao.setText(first);
        }

        if (txHigh != null){
            txHigh.setText(second);
        }
    }

    public void setOnViewClickListener(View.OnClickListener clickListener){
        onClickListener = clickListener;

        // Passing null leaves any listeners set earlier on both labels in place.
        if (onClickListener != null){
            txChao.setOnClickListener(onClickListener);
            txHigh.setOnClickListener(onClickListener);
        }
    }

}
