/*
 * Edits a weekly motion-detection schedule made of seven per-day strings of the form
 * "HH:MM:SS-HH:MM:SS", where "00:00:00-00:00:00" means detection is off for that day. onCreate
 * reads the schedule from the "period_time" extra. It takes the shared begin and end time from the
 * first active day and fills the day flags in hasMotion. The user then picks hours from wheel
 * selectors and picks days through EPMotionWeekActivity, whose boolean array replaces hasMotion.
 * On save or on back, setResult writes one common range into every selected day, or zeroes every
 * day when the switch is off, and returns the same object as "new_perid".
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.EPTypeBean;
import org.brinovio.player.dao.JaldeZoDeviceInfoAll;
import org.brinovio.player.pickerview.Util;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

public class EPMotionTimeActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_tx_sys_setting_title)
    TextView tx_view_title;

    @ViewInject(id = R.id.ep_tx_motion_begin_time)
    TextView tx_motion_begin;

    @ViewInject(id = R.id.ep_tx_motion_end_time)
    TextView tx_motion_end;

    @ViewInject(id = R.id.ep_tx_motion_repeat_time)
    TextView tx_motion_repeat;

    @ViewInject(id = R.id.ep_tog_motion_time)
    EPToggleButton tog_motion_control;
    @ViewInject(click = "onClick", id = R.id.ep_lr_sys_setting_close)
    RelativeLayout rl_setting_close;

    @ViewInject(click = "onClick", id = R.id.epr_sys_save)
    RelativeLayout rl_setting_save;

    @ViewInject(id = R.id.ep_lr_sensity_auto)
    LinearLayout lr_sensity_auto;

    @ViewInject(click = "onClick", id = R.id.epl_motion_time_begin)
    LinearLayout lr_motion_begin;

    @ViewInject(click = "onClick", id = R.id.epl_motion_time_end)
    LinearLayout lr_motion_end;

    @ViewInject(click = "onClick", id = R.id.epl_motion_repeat)
    LinearLayout lr_motion_repeat;


    /**
     * The schedule received through the intent. setResult changes it in place and sends this same
     * object back to the caller.
     */
    private JaldeZoDeviceInfoAll.EPDetectPerid perid;

    /**
     * Format pattern from resources. showSelector passes each two-digit hour into it to build the
     * begin-time wheel labels.
     */
    private String beginValue;
    /**
     * Same role as beginValue, but for the end-time wheel labels.
     */
    private String parseValue;
    /**
     * Hold the displayed begin and end times while loading. setResult later overwrites them with
     * the text view contents or with the all-zero time.
     */
    private String endTime = "";
    private String beginTime = "";

    /**
     * Mirrors the toggle. It is true when at least one day had a non-zero range on entry, and is
     * later set by EPMotionTimeToggleChanged. In setResult it decides whether the selected days
     * get the chosen range or every day is zeroed.
     */
    private boolean hasOpened = false;
    // 0,1,2,3,4,5,6 ，星期一到星期天，是否有移动侦测
    private boolean[] hasMotion = new boolean[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_motion_time);

        perid = (JaldeZoDeviceInfoAll.EPDetectPerid) getIntent()
                .getSerializableExtra("period_time");

        // Must run before the toggle and the time labels below are filled, because it sets
        // hasOpened, beginTime and endTime. A null schedule leaves the switch off.
        setMotionTime(perid);

        tx_view_title.setText(R.string.ep_tx_pano_motion_time);

        rl_setting_save.setVisibility(View.VISIBLE);
        beginValue = getResources().getString(R.string.ep_tx_sensity_begin_time);
        parseValue = getResources().getString(R.string.ep_tx_sensity_time);

        // Passing true makes setMotionWeek derive the day flags from perid rather than render the
        // existing array.
        setMotionWeek(true);

        if (hasOpened) {
            tog_motion_control.setToggleOn();
            // Expands the time panel to 141 dp converted to pixels. With density 2.0 this is
            // Math.round(282.5f) = 283.
            EPCommonMethod.animateOpen(lr_sensity_auto, Math.round(141 * EPApplication.getInstance().getDensity() + 0.5f));
        }

        // The listener is attached after the initial toggle state and panel height are applied.
        tog_motion_control.setOnToggleChanged(new EPMotionTimeToggleChanged());

        tx_motion_begin.setText(beginTime);
        tx_motion_end.setText(endTime);
    }

    /**
     * Picks the first day, Monday to Sunday, whose period is neither null nor all-zero, and uses
     * its range as the shared begin and end. It returns at that day, so ranges on later days are
     * not read. For "08:30:00-18:00:00", indexOf(":00-") is 5, so the begin is substring(0, 5) =
     * "08:30" and the end is substring(9, 14) = "18:00". The fixed end index 14 depends on the
     * "HH:MM:SS-HH:MM:SS" layout.
     */
    private void setMotionTime(JaldeZoDeviceInfoAll.EPDetectPerid detectPerids) {
        if (detectPerids == null) {
            hasOpened = false;
            return;
        }
        // 根据各个星期的侦测时间，来设置开始、结束时间
        if (detectPerids.getMon() != null && !detectPerids.getMon().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = perid.getMon().indexOf(":00-");
            beginTime = perid.getMon().substring(0, index);
            endTime = perid.getMon().substring(index + 4, 14);
            return;
        } else if (detectPerids.getTue() != null && !detectPerids.getTue().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = perid.getTue().indexOf(":00-");
            beginTime = perid.getTue().substring(0, index);
            endTime = perid.getTue().substring(index + 4, 14);
            return;
        } else if (detectPerids.getWed() != null && !detectPerids.getWed().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = perid.getWed().indexOf(":00-");
            beginTime = perid.getWed().substring(0, index);
            endTime = perid.getWed().substring(index + 4, 14);
            return;
        } else if (detectPerids.getThur() != null && !detectPerids.getThur().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = perid.getThur().indexOf(":00-");
            beginTime = perid.getThur().substring(0, index);
            endTime = perid.getThur().substring(index + 4, 14);
            return;
        } else if (detectPerids.getFri() != null && !detectPerids.getFri().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = perid.getFri().indexOf(":00-");
            beginTime = perid.getFri().substring(0, index);
            endTime = perid.getFri().substring(index + 4, 14);
            return;
        } else if (detectPerids.getSat() != null && !detectPerids.getSat().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = perid.getSat().indexOf(":00-");
            beginTime = perid.getSat().substring(0, index);
            endTime = perid.getSat().substring(index + 4, 14);
            return;
        } else if (detectPerids.getSun() != null && !detectPerids.getSun().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = perid.getSun().indexOf(":00-");
            beginTime = perid.getSun().substring(0, index);
            endTime = perid.getSun().substring(index + 4, 14);
            return;
        } else {
            // 全部都是00:00:00-00:00:00，关闭状态
            beginTime = "00:00";
            endTime = "00:00";
            hasOpened = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 设置重复时间
     */
    private void setMotionWeek(boolean isFisrt) {

        // Day names are appended in Monday-to-Sunday order with no separator between them.
        StringBuilder showStr = new StringBuilder();
        // On the first call the flags come from perid. A null day string leaves that flag at its
        // previous value, which is false on a fresh array.
        if (isFisrt) {
            if (perid.getMon() != null) {
                hasMotion[0] = !perid.getMon().equals("00:00:00-00:00:00");
                if (hasMotion[0])
                    showStr.append(getResources().getString(R.string.ep_tx_mon));
            }
            if (perid.getTue() != null) {
                hasMotion[1] = !perid.getTue().equals("00:00:00-00:00:00");
                if (hasMotion[1])
                    showStr.append(getResources().getString(R.string.ep_tx_tues));
            }
            if (perid.getWed() != null) {
                hasMotion[2] = !perid.getWed().equals("00:00:00-00:00:00");
                if (hasMotion[2])
                    showStr.append(getResources().getString(R.string.ep_tx_wednes));
            }
            if (perid.getThur() != null) {
                hasMotion[3] = !perid.getThur().equals("00:00:00-00:00:00");
                if (hasMotion[3])
                    showStr.append(getResources().getString(R.string.ep_tx_thurs));
            }
            if (perid.getFri() != null) {
                hasMotion[4] = !perid.getFri().equals("00:00:00-00:00:00");
                if (hasMotion[4])
                    showStr.append(getResources().getString(R.string.ep_tx_fri));
            }
            if (perid.getSat() != null) {
                hasMotion[5] = !perid.getSat().equals("00:00:00-00:00:00");
                if (hasMotion[5])
                    showStr.append(getResources().getString(R.string.ep_tx_satur));
            }
            if (perid.getSun() != null) {
                hasMotion[6] = !perid.getSun().equals("00:00:00-00:00:00");
                if (hasMotion[6])
                    showStr.append(getResources().getString(R.string.ep_tx_sun));
            }
        } else {
            // Later calls only render the flags that onActivityResult stored.
            if (hasMotion[0])
                showStr.append(getResources().getString(R.string.ep_tx_mon));
            if (hasMotion[1])
                showStr.append(getResources().getString(R.string.ep_tx_tues));
            if (hasMotion[2])
                showStr.append(getResources().getString(R.string.ep_tx_wednes));
            if (hasMotion[3])
                showStr.append(getResources().getString(R.string.ep_tx_thurs));
            if (hasMotion[4])
                showStr.append(getResources().getString(R.string.ep_tx_fri));
            if (hasMotion[5])
                showStr.append(getResources().getString(R.string.ep_tx_satur));
            if (hasMotion[6])
                showStr.append(getResources().getString(R.string.ep_tx_sun));
        }
        // When no day is flagged, the label keeps whatever text it already had, so the layout
        // default or the previous selection stays visible.
        if (!showStr.toString().isEmpty()) {
            tx_motion_repeat.setText(showStr.toString());
        }
    }

    /**
     * Begin-hour wheel entries, built once on first use and then reused.
     */
    private ArrayList<EPTypeBean> mList;

    private ArrayList<EPTypeBean> endList;

    /**
     * Both lists are built lazily the first time a selector opens, with 24 entries each and ids 0
     * to 23. For hour 7 the index string is "07", which is passed to the resource pattern as its
     * argument. The wheel writes the chosen label into the matching text view, and setResult later
     * takes that text as the time.
     */
    private void showSelector(@IdRes int id) {
        if (mList == null) {
            mList = new ArrayList<EPTypeBean>();
            for (int i = 0; i < 24; i++) {
                String index = String.format("%02d", i);
                String value = String.format(beginValue, index);
                EPTypeBean typeBean = new EPTypeBean(i, value);
                mList.add(typeBean);
            }
        }
        // 初始化选择结束时间列表
        if (endList == null) {
            endList = new ArrayList<EPTypeBean>();
            for (int i = 0; i < 24; i++) {
                String index = String.format("%02d", i);
                String value = String.format(parseValue, index);
                EPTypeBean typeBean = new EPTypeBean(i, value);
                endList.add(typeBean);
            }
        }
        switch (id) {
            case R.id.epl_motion_time_begin:
                // The callback position indexes mList, so the wheel must list entries in the same
                // order as the list.
                Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_motion_begin.setText(mList.get(postion).getName());
                    }
                });
                break;

            case R.id.epl_motion_time_end:
                Util.alertBottomWheelOption(this, endList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_motion_end.setText(endList.get(postion).getName());
                    }
                });

                break;
            default:
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.epl_motion_time_begin:
                showSelector(R.id.epl_motion_time_begin);
                break;

            case R.id.epl_motion_time_end:
                showSelector(R.id.epl_motion_time_end);
                break;

            case R.id.epl_motion_repeat:
                // Prevents opening the day picker twice from quick repeated taps.
                if (!EPNoFastClickUtils.isFastClick()) {
                    Intent intent = new Intent(EPMotionTimeActivity.this,
                            EPMotionWeekActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("perid", perid);
                    intent.putExtras(bundle);

                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ep_lr_sys_setting_close:
                // Finishes without calling setResult on this path.
                finish();
                break;
            case R.id.epr_sys_save:
                if (!EPNoFastClickUtils.isFastClick()) {
                    // The result is written before finish so that the caller receives it.
                    setResult();
                    finish();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Only shows or hides the time panel and records the switch state. The schedule itself is
     * rewritten later in setResult.
     */
    private class EPMotionTimeToggleChanged implements EPToggleButton.OnToggleChanged {

        @Override
        public void onToggle(boolean on, @IdRes int id) {
            if (on) {
                EPCommonMethod.animateOpen(lr_sensity_auto, Math.round(141 * EPApplication.getInstance().getDensity() + 0.5f));
                hasOpened = true;
            } else {
                EPCommonMethod.TxanimateClose(lr_sensity_auto);
                hasOpened = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits the write to the first down event of a held back key. The
        // event still goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With the switch on, each day flagged in hasMotion gets begin + ":00-" + end + ":00", so
     * "08:30" and "18:00" give "08:30:00-18:00:00". Unflagged days get the all-zero range. With
     * the switch off, every day is set to "00:00:00-00:00:00" regardless of hasMotion. perid is
     * modified in place and returned under "new_perid" with RESULT_OK.
     */
    private void setResult() {
        Intent resultIntent = new Intent();
        if (hasOpened) {
            // The labels are read back here, so a time picked in a wheel takes effect only through
            // the text view contents.
            beginTime = tx_motion_begin.getText().toString().trim();
            endTime = tx_motion_end.getText().toString().trim();
            // 根据自己的情况来设置时间
            if (hasMotion[0])
                perid.setMon(beginTime + ":00-" + endTime + ":00");
            else
                perid.setMon("00:00:00-00:00:00");

            if (hasMotion[1])
                perid.setTue(beginTime + ":00-" + endTime + ":00");
            else
                perid.setTue("00:00:00-00:00:00");
            if (hasMotion[2])
                perid.setWed(beginTime + ":00-" + endTime + ":00");
            else
                perid.setWed("00:00:00-00:00:00");

            if (hasMotion[3])
                perid.setThur(beginTime + ":00-" + endTime + ":00");
            else
                perid.setThur("00:00:00-00:00:00");

            if (hasMotion[4])
                perid.setFri(beginTime + ":00-" + endTime + ":00");
            else
                perid.setFri("00:00:00-00:00:00");

            if (hasMotion[5])
                perid.setSat(beginTime + ":00-" + endTime + ":00");
            else
                perid.setSat("00:00:00-00:00:00");

            if (hasMotion[6])
                perid.setSun(beginTime + ":00-" + endTime + ":00");
            else
                perid.setSun("00:00:00-00:00:00");

        } else {
            // Joined with "-", these give the same all-zero string that the loading code treats as
            // off.
            beginTime = "00:00:00";
            endTime = "00:00:00";
            // 关闭状态，全部设为00:00:00-00:00:00
            perid.setMon(beginTime + "-" + endTime);
            perid.setTue(beginTime + "-" + endTime);
            perid.setThur(beginTime + "-" + endTime);
            perid.setWed(beginTime + "-" + endTime);
            perid.setFri(beginTime + "-" + endTime);
            perid.setSat(beginTime + "-" + endTime);
            perid.setSun(beginTime + "-" + endTime);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("new_perid", perid);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the day picker started with code 1. The returned array replaces hasMotion
        // outright, and a null array leaves the current flags unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data.getBooleanArrayExtra("result") != null) {
                hasMotion = data.getBooleanArrayExtra("result");
            }
            setMotionWeek(false);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
