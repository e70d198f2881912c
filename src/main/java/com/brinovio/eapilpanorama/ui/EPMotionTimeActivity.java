/*
 * Edits a weekly motion-detection schedule that arrives as the "period_time" extra, where each
 * weekday holds a "HH:MM:SS-HH:MM:SS" period and "00:00:00-00:00:00" means the day is off.
 * onCreate reduces the schedule to one begin/end time, taken from the first day that is not off,
 * and to a seven-bit weekday set. The user picks hours from bottom wheels, picks weekdays in
 * EPMotionWeekActivity (request code 1), and a toggle shows or hides the time panel. On save or
 * back, setResult writes the same period into every selected day and returns the schedule as
 * "new_perid". Turning the toggle off stores the displayed values in a local database row, and
 * turning it on restores them from that row.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPLocalMotionDateDao;
import com.brinovio.eapilpanorama.dao.EPTypeBean;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.pickerview.Util;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;

public class EPMotionTimeActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_tog_motion_time)
    EPToggleButton tog_motion_control;
    /**
     * Time panel that the toggle animates open or closed.
     */
    @ViewInject(id = R.id.ep_lr_sensity_auto)
    LinearLayout lr_sensity_auto;
    @ViewInject(id = R.id.ep_tx_motion_begin_time)
    TextView tx_motion_begin;
    @ViewInject(id = R.id.ep_tx_motion_end_time)
    TextView tx_motion_end;
    @ViewInject(id = R.id.ep_tx_motion_repeat_time)
    TextView tx_motion_repeat;
    @ViewInject(id = R.id.ep_tx_sys_setting_title)
    TextView tx_view_title;
    /**
     * The click attribute routes taps on this view to the onClick method below, as it does for the
     * other click-bound views.
     */
    @ViewInject(click = "onClick", id = R.id.ep_lr_sys_setting_save)
    RelativeLayout rl_setting_save;
    @ViewInject(click = "onClick", id = R.id.epl_motion_time_begin)
    LinearLayout lr_motion_begin;
    @ViewInject(click = "onClick", id = R.id.epl_motion_time_end)
    LinearLayout lr_motion_end;
    @ViewInject(click = "onClick", id = R.id.epl_motion_repeat)
    LinearLayout lr_motion_repeat;
    @ViewInject(click = "onClick", id = R.id.ep_lr_sys_setting_close)
    RelativeLayout rl_setting_close;
    /**
     * Hour choices for the begin wheel, built on first use and then reused.
     */
    private ArrayList<EPTypeBean> mList;
    private ArrayList<EPTypeBean> endList;
    /**
     * Begin and end times in "HH:MM" form as parsed by setMotionTime. They stay "" when no
     * schedule was passed in, and setResult later overwrites them.
     */
    private String beginTime = "";
    private String endTime = "";
    /**
     * Schedule received from the caller. setResult modifies this object in place and returns it.
     */
    private JaldeZoDeviceInfoAll.EPDetectPerid perid;
    /**
     * Weekday selection, where bit 0 is Monday and bit 6 is Sunday. Filled from perid at start-up
     * and replaced by the week picker's result or by a restore from the database.
     */
    private BitSet bitSet;
    /**
     * Whether the schedule is enabled. It controls the toggle's initial state and whether
     * setResult writes real periods or all zeros.
     */
    private boolean hasOpened = false;
    /**
     * Format patterns for the wheel labels. Each one is applied to a two-digit hour in
     * showSelector.
     */
    private String beginValue ;
    private String parseValue ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ep_activity_motion_time);
        // Seven bits, one for each weekday. All bits start false, so a day whose period string is
        // null stays unselected.
        bitSet = new BitSet(7);

        /**
         * 初始化时间成员
         */
        perid = (JaldeZoDeviceInfoAll.EPDetectPerid) getIntent().getSerializableExtra("period_time");
        // Runs before setMotionWeek and before the toggle is set up, because it sets hasOpened and
        // the time fields that the following lines read.
        setMotionTime(perid);

        tx_view_title.setText(R.string.ep_tx_pano_motion_time);

        /**
         * 显示保存层
         */
        rl_setting_save.setVisibility(View.VISIBLE);


        beginValue = getResources().getString(R.string.ep_tx_sensity_begin_time);
        parseValue = getResources().getString(R.string.ep_tx_sensity_time);

        /**
         * 初始化周数
         */
        setMotionWeek(true);

        if (hasOpened) {

            tog_motion_control.setToggleOn();
            // Converts 141 dp to pixels and rounds. At density 2.0 that is round(282.5) = 283 px.
            EPCommonMethod.animateOpen(lr_sensity_auto, Math.round(141 * EPApplication.getInstance().getDensity() + 0.5f));
        }
        // The listener is registered only after the initial state is applied, so that setup does
        // not call switchMotion.
        tog_motion_control.setOnToggleChanged(new EPMotionTimeToggleChanged());
        tx_motion_begin.setText(beginTime);
        tx_motion_end.setText(endTime);

    }

    private class EPMotionTimeToggleChanged implements EPToggleButton.OnToggleChanged {

        @Override
        public void onToggle(boolean on, int tag) {

            if (on) {
                // The same 141 dp height is used as in onCreate.
                EPCommonMethod.animateOpen(lr_sensity_auto, Math.round(141 * EPApplication.getInstance().getDensity() + 0.5f));
                hasOpened = true;

            } else {
                EPCommonMethod.TxanimateClose(lr_sensity_auto);
                hasOpened = false;
            }
            // Called after hasOpened is updated. Turning on replaces the shown values with the
            // stored ones; turning off saves the shown values.
            switchMotion(hasOpened);

        }
    }

    /**
     * Only one begin/end pair is kept, taken from the first day in Monday-to-Sunday order whose
     * period is not all zeros. Later days are assumed to share it. For example,
     * "08:00:00-18:00:00" gives index 5, beginTime "08:00" (chars 0 to 4) and endTime "18:00"
     * (chars 9 to 13).
     */
    private void setMotionTime(JaldeZoDeviceInfoAll.EPDetectPerid perid) {
        /**
         * 当EPDetectPerid为空时
         */
        if (perid == null) {
            // beginTime and endTime keep their "" defaults in this case.
            hasOpened = false;
            return;
        }
        /**
         * 取第一个已设置时间段的日期作为起止时间
         */
        if (perid.getMon() != null && !perid.getMon().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            // Reads the field, not the parameter. The only caller passes the field, so the two are
            // the same object.
            int index = this.perid.getMon().indexOf(":00-");

            beginTime = this.perid.getMon().substring(0, index);
            endTime = this.perid.getMon().substring(index + 4, 14);
        } else if (perid.getTue() != null && !perid.getTue().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = this.perid.getTue().indexOf(":00-");

            beginTime = this.perid.getTue().substring(0, index);
            endTime = this.perid.getTue().substring(index + 4, 14);
        } else if (perid.getWed() != null && !perid.getWed().equals("00:00:00-00:00:00")) {
            hasOpened = true;

            int index = this.perid.getWed().indexOf(":00-");

            beginTime = this.perid.getWed().substring(0, index);
            endTime = this.perid.getWed().substring(index + 4, 14);
        } else if (perid.getThur() != null && !perid.getThur().equals("00:00:00-00:00:00")) {
            hasOpened = true;

            int index = this.perid.getThur().indexOf(":00-");
            beginTime = this.perid.getThur().substring(0, index);
            endTime = this.perid.getThur().substring(index + 4, 14);
        } else if (perid.getFri() != null && !perid.getFri().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = this.perid.getFri().indexOf(":00-");
            beginTime = this.perid.getFri().substring(0, index);
            endTime = this.perid.getFri().substring(index + 4, 14);
        } else if (perid.getSat() != null && !perid.getSat().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = this.perid.getSat().indexOf(":00-");
            beginTime = this.perid.getSat().substring(0, index);
            endTime = this.perid.getSat().substring(index + 4, 14);
        } else if (perid.getSun() != null && !perid.getSun().equals("00:00:00-00:00:00")) {
            hasOpened = true;
            int index = this.perid.getSun().indexOf(":00-");
            beginTime = this.perid.getSun().substring(0, index);
            endTime = this.perid.getSun().substring(index + 4, 14);
        } else {
            // Every day is off, so the display falls back to midnight and the panel stays closed.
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
     * Builds the weekday label for the repeat row. With isInit true it first recomputes each bit
     * from whether that day's period differs from the all-zero string. With isInit false it uses
     * the current bits. If all seven bits are set, the label is the single "every day" string
     * instead of a list.
     */
    private void setMotionWeek(boolean isInit) {
        StringBuilder sb = new StringBuilder();
        if (isInit) {
            if (perid.getMon() != null) {
                bitSet.set(0, !perid.getMon().equals("00:00:00-00:00:00"));
                if (bitSet.get(0)) {
                    sb.append(getResources().getString(R.string.ep_tx_mon));
                }
            }
            if (perid.getTue() != null) {
                bitSet.set(1, !perid.getTue().equals("00:00:00-00:00:00"));
                if (bitSet.get(1)) {
                    sb.append(getResources().getString(R.string.ep_tx_tues));
                }
            }
            if (perid.getWed() != null) {
                bitSet.set(2, !perid.getWed().equals("00:00:00-00:00:00"));
                if (bitSet.get(2)) {
                    sb.append(getResources().getString(R.string.ep_tx_wednes));
                }
            }
            if (perid.getThur() != null) {
                bitSet.set(3, !perid.getThur().equals("00:00:00-00:00:00"));
                if (bitSet.get(3)) {
                    sb.append(getResources().getString(R.string.ep_tx_thurs));
                }
            }
            if (perid.getFri() != null) {
                bitSet.set(4, !perid.getFri().equals("00:00:00-00:00:00"));
                if (bitSet.get(4)) {
                    sb.append(getResources().getString(R.string.ep_tx_fri));
                }
            }
            if (perid.getSat() != null) {
                bitSet.set(5, !perid.getSat().equals("00:00:00-00:00:00"));
                if (bitSet.get(5)) {
                    sb.append(getResources().getString(R.string.ep_tx_satur));
                }
            }
            if (perid.getSun() != null) {
                bitSet.set(6, !perid.getSun().equals("00:00:00-00:00:00"));
                if (bitSet.get(6)) {
                    sb.append(getResources().getString(R.string.ep_tx_sun));
                }
            }

            // Returns before the separator trimming because no list was built.
            if (bitSet.get(0) && bitSet.get(1) && bitSet.get(2) && bitSet.get(3) && bitSet.get(4) && bitSet.get(5) && bitSet.get(6)) {
                tx_motion_repeat.setText(R.string.ep_tx_everyday);
                return;
            }

        } else {
            if (bitSet.get(0) && bitSet.get(1) && bitSet.get(2) && bitSet.get(3) && bitSet.get(4) && bitSet.get(5) && bitSet.get(6)) {
                tx_motion_repeat.setText(R.string.ep_tx_everyday);
                return;
            }
            if (bitSet.get(0)) {
                sb.append(getResources().getString(R.string.ep_tx_mon));
            }
            if (bitSet.get(1)) {
                sb.append(getResources().getString(R.string.ep_tx_tues));
            }
            if (bitSet.get(2)) {
                sb.append(getResources().getString(R.string.ep_tx_wednes));
            }
            if (bitSet.get(3)) {
                sb.append(getResources().getString(R.string.ep_tx_thurs));
            }
            if (bitSet.get(4)) {
                sb.append(getResources().getString(R.string.ep_tx_fri));
            }
            if (bitSet.get(5)) {
                sb.append(getResources().getString(R.string.ep_tx_satur));
            }
            if (bitSet.get(6)) {
                sb.append(getResources().getString(R.string.ep_tx_sun));
            }
        }
        // If the joined text ends with the "、" separator, that last character is removed. For
        // example, Monday and Wednesday give their two labels with no trailing separator.
        int index = sb.lastIndexOf("、");
        if (index >= 0 && index + 1 == sb.length()) {
            sb.deleteCharAt(index);
        }

        tx_motion_repeat.setText(sb.toString());
    }


    /**
     * Both hour lists hold 24 entries, ids 0 to 23, each labelled by formatting the hour as "00"
     * to "23" through the matching pattern. The selected label becomes the displayed begin or end
     * text, which setResult later reads back as the time and extends with ":00".
     */
    private void showSelector(int tag) {
        if (mList == null) {
            mList = new ArrayList<EPTypeBean>();
            for (int i = 0; i < 24; i++) {
                String date = String.format("%02d", i);
                String uppercase = String.format(beginValue, date);
                EPTypeBean typeBean = new EPTypeBean(i, uppercase);
                mList.add(typeBean);
            }
        }
        if (endList == null) {
            endList = new ArrayList<EPTypeBean>();
            for (int i = 0; i < 24; i++) {
                String date = String.format("%02d", i);
                String uppercase = String.format(parseValue, date);
                EPTypeBean typeBean = new EPTypeBean(i, uppercase);
                endList.add(typeBean);
            }
        }
        switch (tag) {
            case R.id.epl_motion_time_begin:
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
        }
    }


    /**
     * Handles every click-bound view in this screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.epl_motion_repeat:
                // Ignores rapid repeated taps so the week picker is not opened twice.
                if (EPNoFastClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(EPMotionTimeActivity.this, EPMotionWeekActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("perid", perid);
                intent.putExtras(bundle);
                // Request code 1 is the one handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.epl_motion_time_begin:

                showSelector(R.id.epl_motion_time_begin);
                break;
            case R.id.epl_motion_time_end:

                showSelector(R.id.epl_motion_time_end);
                break;
            case R.id.ep_lr_sys_setting_close:
                // Finishes without calling setResult, so the edits are not returned unless a
                // result was already set.
                finish();
                break;
            case R.id.ep_lr_sys_setting_save:
                if (EPNoFastClickUtils.isFastClick()) {
                    return;
                }
                // The result must be set before finish for the caller to receive it.
                setResult();
                finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When enabled, each selected day gets "begin:00-end:00" and each other day gets zeros. For
     * example, begin "08:00", end "18:00" and bits {0, 2} give Monday and Wednesday
     * "08:00:00-18:00:00" and zeros for the rest. When disabled, all seven days get
     * "00:00:00-00:00:00". The caller receives the modified perid under "new_perid" with
     * RESULT_OK.
     */
    private void setResult() {
        Intent intent = new Intent();

        /**
         * 打开时按所选时间和周数生成时间段，关闭时全部清零
         */
        if (hasOpened) {

            // Times come from the visible text, so a wheel choice or a database restore is what
            // gets saved.
            beginTime = tx_motion_begin.getText().toString().trim();
            endTime = tx_motion_end.getText().toString().trim();
            if (bitSet.get(0)) {
                perid.setMon(beginTime + ":00" + "-" + endTime + ":00");
            } else {
                perid.setMon("00:00:00-00:00:00");
            }

            if (bitSet.get(1)) {
                perid.setTue(beginTime + ":00" + "-" + endTime + ":00");
            } else {
                perid.setTue("00:00:00-00:00:00");
            }
            if (bitSet.get(2)) {
                perid.setWed(beginTime + ":00" + "-" + endTime + ":00");
            } else {
                perid.setWed("00:00:00-00:00:00");
            }

            if (bitSet.get(3)) {
                perid.setThur(beginTime + ":00" + "-" + endTime + ":00");
            } else {
                perid.setThur("00:00:00-00:00:00");
            }

            if (bitSet.get(4)) {
                perid.setFri(beginTime + ":00" + "-" + endTime + ":00");
            } else {
                perid.setFri("00:00:00-00:00:00");
            }
            if (bitSet.get(5)) {
                perid.setSat(beginTime + ":00" + "-" + endTime + ":00");
            } else {
                perid.setSat("00:00:00-00:00:00");
            }
            if (bitSet.get(6)) {
                perid.setSun(beginTime + ":00" + "-" + endTime + ":00");
            } else {
                perid.setSun("00:00:00-00:00:00");
            }
        } else {
            beginTime = "00:00:00";
            endTime = "00:00:00";
            perid.setMon(beginTime + "-" + endTime);
            perid.setTue(beginTime + "-" + endTime);
            perid.setThur(beginTime + "-" + endTime);
            perid.setWed(beginTime + "-" + endTime);
            perid.setFri(beginTime + "-" + endTime);
            perid.setSat(beginTime + "-" + endTime);
            perid.setSun(beginTime + "-" + endTime);
        }
        /**
         * 选择后的时间数据
         */
        Bundle bundle = new Bundle();
        bundle.putSerializable("new_perid", perid);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes leave the bits and the label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data.getBooleanArrayExtra("result") != null) {

                        boolean[] result = data.getBooleanArrayExtra("result");

                        // Element i sets bit i. An array shorter than seven leaves the remaining
                        // bits as they were.
                        for (int i = 0; i < result.length; i++) {
                            bitSet.set(i, result[i]);
                        }
                    }
                    // Refreshes the label from the bits even when no array came back.
                    setMotionWeek(false);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The database is expected to hold at most one relevant row, because only the first row
     * returned by findAll is read or updated.
     */
    private void switchMotion(boolean hasOpen) {
        /**
         * 关闭时保存当前显示值到本地，打开时从本地还原
         */

        if (hasOpen == false) {
            List<EPLocalMotionDateDao> infoList = EPUtilsClass.getDb().findAll(EPLocalMotionDateDao.class);
            if (infoList != null && infoList.size() > 0) {
                /**
                 * 如果关闭时的数据原先本地数据存在且不为空时，进行更新数据
                 */
                EPLocalMotionDateDao motionDateDao1 = infoList.get(0);
                motionDateDao1.setBeginTime(tx_motion_begin.getText().toString().trim());
                motionDateDao1.setEndTime(tx_motion_end.getText().toString().trim());
                StringBuilder stringBuilder = new StringBuilder();
                // BitSet.size() is the allocated capacity, not seven. The stored string therefore
                // carries '0' characters beyond Sunday, and restoring them just sets those unused
                // bits false.
                for (int i = 0; i < bitSet.size(); i++) {
                    stringBuilder.append(bitSet.get(i) ? 1 : 0);
                }
                motionDateDao1.setBitSet(stringBuilder.toString());
                EPUtilsClass.getDb().update(motionDateDao1);
            } else {
                /**
                 * 本地数据不存在时，新建并保存
                 */
                EPLocalMotionDateDao motionDateDao = new EPLocalMotionDateDao();
                motionDateDao.setBeginTime(tx_motion_begin.getText().toString().trim());
                motionDateDao.setEndTime(tx_motion_end.getText().toString().trim());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bitSet.size(); i++) {
                    sb.append(bitSet.get(i) ? 1 : 0);
                }
                motionDateDao.setBitSet(sb.toString());
                // Creates the single row on the first switch-off, and later switch-offs update it.
                EPUtilsClass.getDb().save(motionDateDao);
            }

        } else {
            /**
             * 从本地数据还原数据
             */
            List<EPLocalMotionDateDao> infoList = EPUtilsClass.getDb().findAll(EPLocalMotionDateDao.class);

            if (infoList != null && infoList.size() > 0) {
                EPLocalMotionDateDao motionDateDao1 = infoList.get(0);
                String str = motionDateDao1.getBitSet();
                // Bit i is set only when character i is '1'. The loop runs over the stored
                // string's whole length.
                for (int i = 0; i < str.length(); i++) {
                    bitSet.set(i, str.charAt(i) == '1' ? true : false);
                }
                tx_motion_begin.setText(motionDateDao1.getBeginTime());
                tx_motion_end.setText(motionDateDao1.getEndTime());
                /**
                 * 刷新重复周数显示
                 */
                setMotionWeek(false);
            }
        }
    }
}
