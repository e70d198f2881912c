/*
 * Lets the user pick which weekdays a motion-detection period repeats on and hands that choice
 * back to the calling screen. onCreate reads the EPDetectPerid passed under the "perid" extra, and
 * setCheck ticks each day's checkbox whose time range is anything other than "00:00:00-00:00:00".
 * Tapping a day row flips its checkbox. Leaving through the back row or the Back key first runs
 * checkSet, which copies the seven checkbox states into isSet. That array is returned under
 * "result" with RESULT_OK, ordered Monday to Sunday.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPMotionWeekActivity extends BrinovioActivity {

	@ViewInject(id = R.id.ep_btn_nav_share)
	private ImageButton imgbtn_share;
	@ViewInject(id = R.id.ep_chk_week_one)
	private CheckBox chk_one;
	@ViewInject(click = "onClick", id = R.id.epl_device_week_one)
	private LinearLayout epl_one;
	@ViewInject(id = R.id.ep_chk_week_two)
	private CheckBox chk_two;
	@ViewInject(click = "onClick", id = R.id.epl_device_week_two)
	private LinearLayout epl_two;
	@ViewInject(id = R.id.ep_chk_week_third)
	private CheckBox chk_third;
	@ViewInject(click = "onClick", id = R.id.epl_device_week_third)
	private LinearLayout epl_third;
	@ViewInject(id = R.id.ep_chk_week_foth)
	private CheckBox chk_foth;
	@ViewInject(click = "onClick", id = R.id.epl_device_week_foth)
	private LinearLayout epl_foth;
	@ViewInject(id = R.id.ep_chk_week_fiv)
	private CheckBox chk_fiv;
	@ViewInject(click = "onClick", id = R.id.epl_device_week_fiv)
	private LinearLayout epl_five;
	@ViewInject(id = R.id.ep_chk_week_sat)
	private CheckBox chk_sat;
	@ViewInject(click = "onClick", id = R.id.epl_device_week_sat)
	private LinearLayout epl_sat;
	@ViewInject(id = R.id.ep_chk_week_sun)
	private CheckBox chk_sun;
	@ViewInject(click = "onClick", id = R.id.epl_device_week_sun)
	private LinearLayout epl_sun;
	@ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
	private RelativeLayout img_back;//返回键
	// 标题
	@ViewInject(id = R.id.ep_local_nav_title)
	private TextView tx_title;
	/**
	 * Period received from the starting intent; null when no "perid" extra is present, in which
	 * case every box keeps its layout default.
	 */
	private JaldeZoDeviceInfoAll.EPDetectPerid detectPerid;
	/**
	 * Seven day flags, index 0 for Monday through 6 for Sunday, filled only by checkSet just
	 * before the result is handed back.
	 */
	private boolean[] isSet = new boolean[7];

	/**
	 * 创建时执行代码
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_view_motion_week);
		// Read before setCheck runs, because setCheck decides every box from this object.
		detectPerid = (JaldeZoDeviceInfoAll.EPDetectPerid) getIntent().getSerializableExtra("perid");
		imgbtn_share.setVisibility(View.GONE);
		setCheck();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * @param view
	 *            void
	 */
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			// Back row: snapshot the boxes, return them and close the screen in one step.
			case R.id.ep_lr_nav_local_back:// 返回键
				checkSet();
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putBooleanArray("result",isSet);
				i.putExtras(b);
				setResult(RESULT_OK, i);
				finish();
				break;
			// Each row toggles its own checkbox, so the whole row works as a tap target; the
			// checkboxes themselves are not routed through this method.
			case R.id.epl_device_week_one:
				chk_one.setChecked(!chk_one.isChecked());
				break;
			case R.id.epl_device_week_two:
				chk_two.setChecked(!chk_two.isChecked());
				break;
			case R.id.epl_device_week_third:
				chk_third.setChecked(!chk_third.isChecked());
				break;
			case R.id.epl_device_week_foth:
				chk_foth.setChecked(!chk_foth.isChecked());
				break;
			case R.id.epl_device_week_fiv:
				chk_fiv.setChecked(!chk_fiv.isChecked());
				break;
			case R.id.epl_device_week_sat:
				chk_sat.setChecked(!chk_sat.isChecked());
				break;
			case R.id.epl_device_week_sun:
				chk_sun.setChecked(!chk_sun.isChecked());
				break;
		}

	}

	/**
	 * For the Back key this only sets the result; closing the screen is left to the superclass. A
	 * repeated call simply replaces the previous result.
	 */
	public boolean onKeyDown(int i, KeyEvent event) {
		// 实现按返回键的有关代码
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			checkSet();
			Intent intent = new Intent();
			Bundle bun = new Bundle();
			bun.putBooleanArray("result",isSet);
			intent.putExtras(bun);
			setResult(RESULT_OK,intent);// 设置返回数据
		}
		return super.onKeyDown(i, event);
	}

	/**
	 * Fixed mapping from checkbox to index; callers of the "result" array depend on this
	 * Monday-first order.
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
	 * void
	 */
	public void setCheck() {
		// Example: getTue() returning "08:00:00-18:00:00" checks chk_two, exactly
		// "00:00:00-00:00:00" unchecks it, and null leaves it as it was.
		if (detectPerid != null) {
			if (detectPerid.getMon() != null) {
				chk_one.setChecked(!(detectPerid.getMon().equals("00:00:00-00:00:00")));
			}
			if (detectPerid.getTue() != null) {
				chk_two.setChecked(!(detectPerid.getTue().equals("00:00:00-00:00:00")));
			}
			if (detectPerid.getWed() != null) {
				chk_third.setChecked(!(detectPerid.getWed().equals("00:00:00-00:00:00")));
			}
			if (detectPerid.getThur() != null) {
				chk_foth.setChecked(!(detectPerid.getThur().equals("00:00:00-00:00:00")));
			}
			if (detectPerid.getFri() != null) {
				chk_fiv.setChecked(!(detectPerid.getFri().equals("00:00:00-00:00:00")));
			}
			if (detectPerid.getSat() != null) {
				chk_sat.setChecked(!(detectPerid.getSat().equals("00:00:00-00:00:00")));
			}
			if (detectPerid.getSun() != null) {
				chk_sun.setChecked(!(detectPerid.getSun().equals("00:00:00-00:00:00")));
			}
		}
		// The title is set here even when detectPerid is null.
		tx_title.setText(this.getResources().getString(R.string.ep_tx_repeat_setting));
	}
}
