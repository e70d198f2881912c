/*
 * Shows seven check boxes, Monday to Sunday, for choosing the days on which a motion schedule
 * repeats. onCreate reads the schedule from the "perid" extra and ticks each day whose period is
 * not "00:00:00-00:00:00". Closing through the back layout or the back key copies the boxes into
 * isSet and returns it as the "result" boolean array with RESULT_OK.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.player.dao.JaldeZoDeviceInfoAll;

public class EPMotionWeekActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_chk_week_one)
    private CheckBox chk_one;

    @ViewInject(id = R.id.ep_chk_week_two)
    private CheckBox chk_two;

    @ViewInject(id = R.id.ep_chk_week_third)
    private CheckBox chk_third;

    @ViewInject(id = R.id.ep_chk_week_foth)
    private CheckBox chk_foth;

    @ViewInject(id = R.id.ep_chk_week_fiv)
    private CheckBox chk_fiv;

    @ViewInject(id = R.id.ep_chk_week_sat)
    private CheckBox chk_sat;

    @ViewInject(id = R.id.ep_chk_week_sun)
    private CheckBox chk_sun;

    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout rlClose;

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView txTitle;

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imageButton;

    /**
     * Index 0 is Monday through index 6 for Sunday, the same order the calling screen uses for its
     * day flags.
     */
    private boolean[] isSet = new boolean[7];

    /**
     * Read only to set the initial check states. This screen returns flags, not a changed
     * schedule.
     */
    private JaldeZoDeviceInfoAll.EPDetectPerid detectPerid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_view_motion_week);

        detectPerid = (JaldeZoDeviceInfoAll.EPDetectPerid) getIntent()
                .getSerializableExtra("perid");
        imageButton.setVisibility(View.GONE);
        setCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only rlClose is bound to this handler, so the view id is not checked and every call saves
     * the flags and finishes.
     */
    public void onClick(View view) {
        checkSet();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBooleanArray("result", isSet);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Sets the result on every back key-down event, including repeats. The superclass then
        // handles the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            checkSet();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBooleanArray("result", isSet);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before the array is sent, because isSet starts all false and is filled only here.
     */
    public void checkSet() {
        isSet[0] = chk_one.isChecked();
        isSet[1] = chk_two.isChecked();
        isSet[2] = chk_third.isChecked();
        isSet[3] = chk_foth.isChecked();
        isSet[4] = chk_fiv.isChecked();
        isSet[5] = chk_sat.isChecked();
        isSet[6] = chk_sun.isChecked();
    }

    /**
     * A null schedule or a null day string leaves that box in its layout state. The title is set
     * in every case.
     */
    public void setCheck() {
        if (detectPerid != null) {
            if (detectPerid.getMon() != null) {
                chk_one.setChecked(!detectPerid.getMon().equals("00:00:00-00:00:00"));

            }
            if (detectPerid.getTue() != null) {
                chk_two.setChecked(!detectPerid.getTue().equals("00:00:00-00:00:00"));
            }
            if (detectPerid.getWed() != null) {
                chk_third.setChecked(!detectPerid.getWed().equals("00:00:00-00:00:00"));
            }
            if (detectPerid.getThur() != null) {
                chk_foth.setChecked(!detectPerid.getThur().equals("00:00:00-00:00:00"));
            }
            if (detectPerid.getFri() != null) {
                chk_fiv.setChecked(!detectPerid.getFri().equals("00:00:00-00:00:00"));
            }
            if (detectPerid.getSat() != null) {
                chk_sat.setChecked(!detectPerid.getSat().equals("00:00:00-00:00:00"));
            }
            if (detectPerid.getSun() != null) {
                chk_sun.setChecked(!detectPerid.getSun().equals("00:00:00-00:00:00"));
            }
        }
        txTitle.setText(R.string.ep_tx_repeat_setting);
    }
}
