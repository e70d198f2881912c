/*
 * Shows a bottom popup for a three-stage flow: the step passed in picks which of three panels is
 * visible, and three buttons report taps to a caller-supplied ClickListenerInterface. Unlike the
 * Dialog subclasses here, everything is built in the constructor, so the views exist as soon as
 * the object does. Step is read only once, so a shown popup never changes panel; another stage
 * needs a new instance.
 */
package org.brinovio.player.utility.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.brinovio.anplayer.R;

public class EPAutoCalDialog extends PopupWindow implements View.OnClickListener {


    private View view;
    private Context context;
    /**
     * Read once in initView: 0, 1 and 2 each show one panel and hide the other two; any other
     * value leaves all three as the layout declares them.
     */
    private int step;

    private RelativeLayout autoCalFir;

    private RelativeLayout autoCalSec;

    private RelativeLayout autoThird;

    private Button btnAgain;

    private Button btnKnow;

    private Button btnSave;

    /**
     * May stay null; onClick checks it before each callback.
     */
    private ClickListenerInterface clickListenerInterface;

    public EPAutoCalDialog(Context context, int step) {
        this.context = context;
        this.step = step;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_auto_bottom, null);
        setContentView(view);

        autoCalFir = (RelativeLayout)view.findViewById(R.id.ep_rl_auto_text);
        autoCalSec = (RelativeLayout)view.findViewById(R.id.ep_rl_auto_img);
        autoThird = (RelativeLayout)view.findViewById(R.id.ep_rl_auto_finish);
        btnAgain =(Button)view.findViewById(R.id.ep_btn_auto_again);
        btnKnow = (Button)view.findViewById(R.id.ep_btn_auto_know);
        btnSave = (Button)view.findViewById(R.id.ep_btn_auto_save);
        // The popup is the single listener for all three buttons and tells them apart by view id
        // in onClick.
        btnKnow.setOnClickListener(this);
        btnAgain.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        switch (step) {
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


        // Full screen width, content height.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Buttons stay tappable, but with outside touches and focus both off, taps outside neither
        // dismiss the popup nor leave the window behind, so the caller must dismiss it.
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setAnimationStyle(R.style.PopupAnimation);
        // Colour 0 is fully transparent, so only the layout's own backgrounds are drawn.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Each callback fires only when a listener is set, and the popup never dismisses itself here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ep_btn_auto_know:
                if (clickListenerInterface != null) {
                    clickListenerInterface.doKnow();
                }
                break;
            case R.id.ep_btn_auto_again:
                if (clickListenerInterface != null) {
                    clickListenerInterface.doAgain();
                }
                break;
            case R.id.ep_btn_auto_save:
                if (clickListenerInterface != null) {
                    clickListenerInterface.doSave();
                }
                break;
        }
    }

    public interface ClickListenerInterface {

        public void doKnow();

        public void doAgain();

        public void doSave();

    }
}
