/*
 * Shows a full-width popup offering three stream resolutions plus cancel, and forwards the choice
 * to the remote playback activity. A resolution button reports the level through onResClick and
 * then asks the host to close the window with onResCancelClick; cancel only asks for closing. The
 * highest level can be hidden at construction time.
 */
package com.brinovio.eapilpanorama.extendview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

public class EPResWindowView extends PopupWindow
{
    /**
     * Ordered from lowest to highest; the last constant is tied to the button with id
     * ep_btn_res_chao.
     */
    public enum RES_ENUM
    {
        RES_LOW, RES_HIGH, RES_HIGEST;
    }
    private View menuView;

    private Button btnLow;
    private Button btnHigh;

    private Button btnHigest;
    private Button btnCancel;
    /**
     * Set only when the activity is EPRemotePlayActivity, otherwise null, in which case every
     * button press does nothing.
     */
    private OnModeWindowClickInterface modeWindowClickInterface;

    /**
     * No current resolution is kept, so onResClick fires on every press, even for the level
     * already in use; the host must ignore repeats if needed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.ep_btn_res_low:
                    if (modeWindowClickInterface != null)
                    {
                        modeWindowClickInterface.onResClick(RES_ENUM.RES_LOW);
                        modeWindowClickInterface.onResCancelClick();
                    }
                    break;
                case R.id.ep_btn_res_high:
                    if (modeWindowClickInterface != null)
                    {
                        modeWindowClickInterface.onResClick(RES_ENUM.RES_HIGH);
                        modeWindowClickInterface.onResCancelClick();
                    }
                    break;
                case R.id.ep_btn_res_chao:
                    if (modeWindowClickInterface != null)
                    {
                        modeWindowClickInterface.onResClick(RES_ENUM.RES_HIGEST);
                        modeWindowClickInterface.onResCancelClick();
                    }
                    break;
                case R.id.ep_btn_res_cancel:
                    if (modeWindowClickInterface != null)
                    {
                        modeWindowClickInterface.onResCancelClick();
                    }
                    break;
            }
        }
    };

    /**
     * When hideHighest is true, the highest button is set to GONE, so it takes no space and cannot
     * be pressed.
     */
    public EPResWindowView(Activity context, boolean hideHighest)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        menuView = inflater.inflate(R.layout.ep_layout_resolution_window, null);

        btnLow = (Button) menuView.findViewById(R.id.ep_btn_res_low);
        btnHigh = (Button) menuView.findViewById(R.id.ep_btn_res_high);

        btnHigest = (Button) menuView.findViewById(R.id.ep_btn_res_chao);
        btnCancel = (Button) menuView.findViewById(R.id.ep_btn_res_cancel);

        btnLow.setOnClickListener(clickListener);
        btnHigh.setOnClickListener(clickListener);
        btnHigest.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        if(hideHighest) {
            btnHigest.setVisibility(View.GONE);
        }

        // The cast relies on EPRemotePlayActivity implementing this class's own
        // OnModeWindowClickInterface.
        if (context instanceof EPRemotePlayActivity)
        {
            modeWindowClickInterface = (OnModeWindowClickInterface) context;
        }

        this.setContentView(menuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);

        this.setAnimationStyle(R.style.PopupAnimation);
        // Color 0 is fully transparent, so the popup draws nothing beyond its layout.
        ColorDrawable dw = new ColorDrawable(0);

        this.setBackgroundDrawable(dw);
    }

    /**
     * Shares its simple name with the mode window's interface but is a separate nested type, so a
     * host implements each one separately.
     */
    public interface OnModeWindowClickInterface
    {
        void onResClick(RES_ENUM mode);

        void onResCancelClick();
    }

}
