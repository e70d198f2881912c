/*
 * Edits the motion-detection part of a device's settings in place, on the JaldeZoDeviceInfoAll
 * taken from the "info" extra. The two toggles and the results of the period screen (request 1)
 * and area screen (request 2) all write into its DESC and set changed. Leaving by the back button
 * or by system back goes through onClick, which returns the whole object as "infoAll" with
 * RESULT_OK only when changed is set; otherwise the caller gets the default result.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;

/**
 * 移动侦测设置: switches a camera's motion detection and its alarm pushes. It gets the device's
 * settings as "info", opens the detection period and area screens and, when a setting was
 * changed, returns them as "infoAll".
 */
public class EPActicityAlarmSetting extends BrinovioActivity implements EPToggleButton.OnToggleChanged {

    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout btn_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tv_title;
    @ViewInject(id = R.id.ep_tog_alarm_motion)
    private EPToggleButton tog_motion;
    @ViewInject(id = R.id.ep_tog_alarm_push)
    private EPToggleButton tog_push;
    @ViewInject(id = R.id.epl_alarm_motion_time, click = "onClick")
    private LinearLayout lr_motion_time;
    @ViewInject(id = R.id.epl_alarm_motion_area, click = "onClick")
    private LinearLayout lr_motion_area;

    /**
     * Every handler mutates its DESC directly, so it must be non-null after onCreate, which
     * finishes early otherwise.
     */
    private JaldeZoDeviceInfoAll infoAll;
    /**
     * Set by any toggle or accepted child result; decides whether onClick reports the edited
     * settings back.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_alarm_setting);
        tv_title.setText(R.string.ep_tx_motion_setting);
        infoAll = (JaldeZoDeviceInfoAll) getIntent().getSerializableExtra("info");
        // Without the device's settings there is nothing to change.
        if (infoAll == null || infoAll.getDESC() == null) {
            finish();
            return;
        }
        // Detection counts as on for any positive sensitivity: "10" turns the motion toggle on,
        // while "0", null or "" leave it off.
        String sensitivity = infoAll.getDESC().getSensitivity();
        if (sensitivity != null && !sensitivity.isEmpty() && Integer.parseInt(sensitivity) > 0) {
            tog_motion.setToggleOn();
        } else {
            tog_motion.setToggleOff();
        }
        // Push is stored as text; Boolean.parseBoolean gives true only for "true" in any letter
        // case, so null or any other value shows off.
        if (Boolean.parseBoolean(infoAll.getDESC().getPush_alarm())) {
            tog_push.setToggleOn();
        } else {
            tog_push.setToggleOff();
        }
        // Listeners are attached only after the initial states are set, so filling in the toggles
        // cannot mark the settings changed.
        tog_motion.setOnToggleChanged(this);
        tog_push.setOnToggleChanged(this);
    }

    @Override
    public void onToggle(boolean on, int viewId) {
        if (viewId == R.id.ep_tog_alarm_motion) {
            // A sensitivity of 0 turns detection off.
            infoAll.getDESC().setSensitivity(on ? "10" : "0");
        } else {
            infoAll.getDESC().setPush_alarm(String.valueOf(on));
        }
        changed = true;
    }

    @Override
    public void onBackPressed() {
        // Routes system back through the back-button path so the result is set before finishing.
        onClick(btn_back);
    }

    public void onClick(View v) {
        if (v == lr_motion_time) {
            JaldeZoDeviceInfoAll.EPDetectPerid period = infoAll.getDESC().getDetecting_period();
            Intent timeIntent = new Intent(this, EPMotionTimeActivity.class);
            // An empty EPDetectPerid is sent when none is stored, so the period screen always
            // receives a non-null extra.
            timeIntent.putExtra("period_time", period != null ? period : new JaldeZoDeviceInfoAll.EPDetectPerid());
            startActivityForResult(timeIntent, 1);
            return;
        }
        if (v == lr_motion_area) {
            String area = infoAll.getDESC().getDetecting_area();
            Intent areaIntent = new Intent(this, EPMotionAreaActivity.class);
            // The area screen gets the device id from this screen's own "gid" extra, passed on as
            // "uuid", plus the stored area or an empty string.
            areaIntent.putExtra("uuid", getIntent().getStringExtra("gid"));
            areaIntent.putExtra("area", area != null ? area : "");
            startActivityForResult(areaIntent, 2);
            return;
        }
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("infoAll", infoAll);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Request 1 is the period screen; any other accepted request is taken as the area result.
        if (requestCode == 1) {
            infoAll.getDESC().setDetecting_period((JaldeZoDeviceInfoAll.EPDetectPerid) data.getSerializableExtra("new_perid"));
        } else {
            infoAll.getDESC().setDetecting_area(data.getStringExtra("newArea"));
        }
        changed = true;
    }
}
