/*
 * Shows the camera's network details: it fills the title and two text views from the strength and
 * name strings passed in the launching intent, hides the share button, and closes when the back
 * bar is tapped.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * 摄像头网络信息管理
 */

public class EPWIFISettingActivity extends BrinovioActivity{


    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tv_title;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton btn_share;
    @ViewInject(id = R.id.ep_tx_wifi_strength)
    private TextView tv_strength;
    @ViewInject(id = R.id.ep_tx_wifi_name)
    private TextView tv_wifi_name;
    /**
     * The click attribute routes taps on this bar to the public onClick method below, so renaming
     * that method breaks the back action.
     */
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout btn_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_wifisetting);

        tv_title.setText(R.string.ep_tx_camera_network_info);
        btn_share.setVisibility(View.GONE);

        Intent intent=getIntent();
        // These keys must match what the launching screen puts in the intent; a missing key yields
        // null.
        String strength=intent.getStringExtra("wifi_quality");
        String name=intent.getStringExtra("wifi_name");
        tv_strength.setText(strength);
        tv_wifi_name.setText(name);
    }
    public void onClick(View view) {
        if(view == btn_back) {
            finish();
        }

    }
}
