/*
 * Shows a full-width popup from which the user picks one of five panorama view modes, and reports
 * the choice back to the hosting playback activity. The host pushes the mode it is rendering
 * through setCurMode, which redraws the radios through computeMode. A tap on a radio goes to the
 * shared clickListener: it updates curMode, fires onModeClick only when the mode actually changed,
 * and then always asks the host to close the window through onCancelClick. The host activity
 * becomes the listener only if it is one of the two playback activity classes.
 */
package com.brinovio.eapilpanorama.extendview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.ui.EPLocalPlayActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

public class EPModeWindowView extends PopupWindow {
    private View                    menuView;
    private RadioButton             radNormal;
    private RadioButton             radWide;
    private RadioButton             radPlanet;
    private RadioButton             radVR;
    private RadioButton             radFour;
    private ImageButton             btnClose;
    /**
     * Starts as NORMAL_MODE, but the radios are not synced to it until setCurMode runs, so until
     * then they show whatever the layout declares; the click listener compares against this value
     * to avoid re-reporting a mode that is already selected.
     */
    private MODE_ENUM               curMode             = MODE_ENUM.NORMAL_MODE;
    /**
     * Stays null unless the constructing activity is EPRemotePlayActivity or EPLocalPlayActivity;
     * every callback below is null-guarded, so without a listener the window still redraws its own
     * radios but nobody is told or closes it.
     */
    private OnModeWindowClickInterface modeWindowClickInterface;
    private boolean                 isFirstCreate       = true;


    /**
     * Lets the host push the mode it is currently rendering; it only redraws the radios and never
     * fires onModeClick, so a host calling it from inside onModeClick cannot loop back into
     * itself.
     */
    public void setCurMode(MODE_ENUM mode) {
        this.curMode = mode;
        computeMode();
    }

    public enum MODE_ENUM {
        NORMAL_MODE, PLANET_MODE, WIDE_MODE, VR_MODE, FOUR_SCREEN_MODE;
    }

    /**
     * Leaves exactly one radio checked and in the theme color and the other four unchecked in the
     * small-text color, writing all five every time so that state left by the previous mode, or by
     * the click's own toggle, is overwritten. It reads colors through getContentView(), so it
     * depends on the constructor having set the content view, and a null curMode would throw at
     * the switch.
     */
    private void computeMode() {
        switch (curMode) {
            case NORMAL_MODE:
                radNormal.setChecked(true);
                radPlanet.setChecked(false);
                radVR.setChecked(false);
                radWide.setChecked(false);
                radFour.setChecked(false);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case WIDE_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(false);
                radVR.setChecked(false);
                radWide.setChecked(true);
                radFour.setChecked(false);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case PLANET_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(true);
                radVR.setChecked(false);
                radWide.setChecked(false);
                radFour.setChecked(false);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case VR_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(false);
                radVR.setChecked(true);
                radWide.setChecked(false);
                radFour.setChecked(false);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                break;
            case FOUR_SCREEN_MODE:
                radNormal.setChecked(false);
                radPlanet.setChecked(false);
                radVR.setChecked(false);
                radWide.setChecked(false);
                radFour.setChecked(true);

                radNormal.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radPlanet.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radVR.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radWide.setTextColor(getContentView().getResources().getColor(R.color.ep_small_text_color));
                radFour.setTextColor(getContentView().getResources().getColor(R.color.ep_theme_color));
                break;
            default:
                break;
        }
    }

    /**
     * Built as a field initializer, so it already exists when the constructor body attaches it to
     * the buttons. Example: with curMode WIDE_MODE, tapping the planet radio sets PLANET_MODE,
     * calls onModeClick(PLANET_MODE) and then onCancelClick; tapping the wide radio instead goes
     * straight to onCancelClick.
     */
    private View.OnClickListener clickListener          = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ep_rad_ball:
                    if (curMode != MODE_ENUM.NORMAL_MODE) {
                        setCurMode(MODE_ENUM.NORMAL_MODE);
                        if (modeWindowClickInterface != null) modeWindowClickInterface.onModeClick(MODE_ENUM.NORMAL_MODE);
                    }
                    // Runs on every radio tap, whether or not the mode changed, so any choice ends
                    // with the host being asked to close the window.
                    if (modeWindowClickInterface != null) modeWindowClickInterface.onCancelClick();
                    break;
                case R.id.ep_rad_wide:
                    if (curMode != MODE_ENUM.WIDE_MODE) {
                        setCurMode(MODE_ENUM.WIDE_MODE);
                        if (modeWindowClickInterface != null) modeWindowClickInterface.onModeClick(MODE_ENUM.WIDE_MODE);
                    }
                    if (modeWindowClickInterface != null) modeWindowClickInterface.onCancelClick();
                    break;
                case R.id.ep_rad_planet:
                    if (curMode != MODE_ENUM.PLANET_MODE) {
                        setCurMode(MODE_ENUM.PLANET_MODE);
                        if (modeWindowClickInterface != null) modeWindowClickInterface.onModeClick(MODE_ENUM.PLANET_MODE);
                    }
                    if (modeWindowClickInterface != null) modeWindowClickInterface.onCancelClick();
                    break;
                case R.id.ep_rad_vr:
                    if (curMode != MODE_ENUM.VR_MODE) {
                        setCurMode(MODE_ENUM.VR_MODE);
                        if (modeWindowClickInterface != null) modeWindowClickInterface.onModeClick(MODE_ENUM.VR_MODE);
                    }
                    if (modeWindowClickInterface != null) modeWindowClickInterface.onCancelClick();
                    break;
                case R.id.ep_four_screen:
                    if (curMode != MODE_ENUM.FOUR_SCREEN_MODE) {
                        setCurMode(MODE_ENUM.FOUR_SCREEN_MODE);
                        if (modeWindowClickInterface != null) modeWindowClickInterface.onModeClick(MODE_ENUM.FOUR_SCREEN_MODE);
                    }
                    if (modeWindowClickInterface != null) modeWindowClickInterface.onCancelClick();
                    break;
                // The close button only requests dismissal; curMode and the radios keep their
                // state for the next time the window is shown.
                case R.id.ep_button_close_mode_window:
                    if (modeWindowClickInterface != null) modeWindowClickInterface.onCancelClick();
                    break;
            }
        }
    };

    /**
     * Inflates the layout with no parent, looks up the five radios and the close button by id, and
     * routes all six through the same listener, which tells them apart by view id.
     */
    public EPModeWindowView(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.layout_mode_window, null);

        radNormal = (RadioButton) menuView.findViewById(R.id.ep_rad_ball);
        radWide = (RadioButton) menuView.findViewById(R.id.ep_rad_wide);
        radPlanet = (RadioButton) menuView.findViewById(R.id.ep_rad_planet);
        radVR = (RadioButton) menuView.findViewById(R.id.ep_rad_vr);
        radFour = (RadioButton) menuView.findViewById(R.id.ep_four_screen);
        btnClose = (ImageButton) menuView.findViewById(R.id.ep_button_close_mode_window);

        radNormal.setOnClickListener(clickListener);
        radWide.setOnClickListener(clickListener);
        radPlanet.setOnClickListener(clickListener);
        radVR.setOnClickListener(clickListener);
        radFour.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);

        // The cast relies on both activity classes implementing OnModeWindowClickInterface; any
        // other activity simply gets no listener.
        if (context instanceof EPRemotePlayActivity || context instanceof EPLocalPlayActivity) {
            modeWindowClickInterface = (OnModeWindowClickInterface) context;
        }

        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input such as back while it is open.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // Color 0 is fully transparent, so only the inflated layout's own drawing is visible
        // behind the content.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
    }

    /**
     * Implemented by the host activity; onModeClick carries only real changes, while onCancelClick
     * is the single signal that the window should go away.
     */
    public interface OnModeWindowClickInterface {
        void onModeClick(MODE_ENUM mode);

        void onCancelClick();
    }

}
