/*
 * Bottom popup that shows one of three panels for a stepped flow and reports its three buttons
 * through ClickListenerInterface. The constructor does all setup at once: it inflates the layout,
 * wires every button to this class's onClick, and shows only the panel chosen by step. The popup
 * spans the parent width, wraps its content height, takes touches but not focus, and ignores
 * touches outside it. step is read only in the constructor, so a different stage needs a new
 * instance.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinovio.eapilpanorama.R;

public class EPAutoCalDialog extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View view;
    private RelativeLayout autoCalFir,autoCalSec,autoThird;
    private Button btnKnow,btnAgain,btnSave;
    private ClickListenerInterface clickListenerInterface;
    private int step;//0:autoCalFir 1:autoCalSec 2:autoThird
    public interface ClickListenerInterface {
        void doKnow();
        void doAgain();
        void doSave();
    }
    /**
     * Builds the whole view immediately, so the popup is ready to show as soon as this returns.
     */
    public EPAutoCalDialog(Context context,int step) {
        this.context = context;
        this.step = step;
        initView();
    }

    private void initView(){
        view = LayoutInflater.from(context).inflate(R.layout.layout_auto_bottom,null);
        setContentView(view);
        autoCalFir = (RelativeLayout) view.findViewById(R.id.ep_rl_auto_text);
        autoCalSec = (RelativeLayout) view.findViewById(R.id.ep_rl_auto_img);
        autoThird = (RelativeLayout) view.findViewById(R.id.ep_rl_auto_finish);
        btnAgain = (Button) view.findViewById(R.id.ep_btn_auto_again);
        btnKnow = (Button) view.findViewById(R.id.ep_btn_auto_know);
        btnSave = (Button) view.findViewById(R.id.ep_btn_auto_save);

        btnKnow.setOnClickListener(this);
        btnAgain.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // A step outside 0 to 2 matches no case, leaving each panel at the visibility its layout
        // declares.
        switch (step){
            case 0:
                autoCalFir.setVisibility(View.VISIBLE);
                autoCalSec.setVisibility(View.GONE);
                autoThird.setVisibility(View.GONE);
                break;
            case 1:
                autoCalFir.setVisibility(View.GONE);
                autoCalSec.setVisibility(View.VISIBLE);
                autoThird.setVisibility(View.GONE);
                break;
            case 2:
                autoCalFir.setVisibility(View.GONE);
                autoCalSec.setVisibility(View.GONE);
                autoThird.setVisibility(View.VISIBLE);
                break;
        }

        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);

        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

        this.setTouchable(true);
        this.setOutsideTouchable(false);
        // Not focusable, so the window underneath keeps input focus and key events while the popup
        // is up.
        this.setFocusable(false);
        // A color of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setAnimationStyle(R.style.PopupAnimation);
        this.setBackgroundDrawable(dw);
    }

    /**
     * May be set at any time, since onClick reads the field when a tap happens.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
    @Override
    public void onClick(View v) {
        // Maps each button id to its callback; with no listener set, taps are ignored, and the
        // popup never dismisses itself here.
        switch (v.getId()) {
            case R.id.ep_btn_auto_know:
                if (clickListenerInterface != null)
                    clickListenerInterface.doKnow();
                break;
            case R.id.ep_btn_auto_again:
                if (clickListenerInterface != null)
                    clickListenerInterface.doAgain();
                break;
            case R.id.ep_btn_auto_save:
                if (clickListenerInterface != null)
                    clickListenerInterface.doSave();
                break;
            default:

                break;
        }
    }
}
