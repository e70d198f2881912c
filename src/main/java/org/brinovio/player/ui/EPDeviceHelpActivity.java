/*
 * Shows a help menu with a back button and a Pano C help entry, which opens EPHelpBaseActivity and
 * tells it which device type to display. Both clickable views are routed to onClick by their
 * ViewInject attributes.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.player.utility.EPConstantValue;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

public class EPDeviceHelpActivity extends BrinovioActivity {

    /**
     * Routed to onClick, which closes the screen.
     */
    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout lr_back;

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ep_activity_device_help);

        EPNavHelpUtils.initState(this);

        tx_title.setText(getResources().getString(R.string.ep_tx_help_info));

        //隐藏分享
        btn_share.setVisibility(View.GONE);
    }

    /**
     * The Pano C entry is also routed to onClick through its ViewInject attribute.
     */
    @ViewInject(click = "onClick", id = R.id.ep_lr_panoc_help)
    private LinearLayout btn_panoc_help;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ep_lr_nav_local_back:

                finish();

                break;

            case R.id.ep_lr_panoc_help:

                //跳转到PANO C帮助页面
                Intent intent = new Intent(this,EPHelpBaseActivity.class);
                // The deviceType extra holds the enum constant's name, "PANOC", as a string.
                intent.putExtra("deviceType", EPConstantValue.DeviceType.PANOC.name());
                startActivity(intent);

                break;
        }
    }
}
