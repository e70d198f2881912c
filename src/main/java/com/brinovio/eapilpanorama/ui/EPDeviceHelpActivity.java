/*
 * Shows a help menu with a back button. Its one entry opens EPHelpBaseActivity for the panoramic
 * camera device type. The icon is hidden when the app is not the Brinovio build, and the share
 * button from the shared navigation bar is always hidden.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * 点击帮助
 */
public class EPDeviceHelpActivity  extends BrinovioActivity {

    /**
     * The annotation binds this layout and names onClick as its click handler, which dispatches by
     * view id.
     */
    @ViewInject(click = "onClick" ,id = R.id.ep_lr_panoc_help)
    private LinearLayout btn_panoc_help;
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
        // 非 Brinovio 应用时隐藏图标
        if(!EPConstantValue.isBrinovioApp()){
            // findViewById is used because the icon has no injected field.
            findViewById(R.id.iv_icon).setVisibility(View.GONE);
        }
        EPNavHelpUtils.initState(EPDeviceHelpActivity.this);
        tx_title.setText(getResources().getString(R.string.ep_tx_help_info));
        // The navigation bar layout includes a share button that this screen does not use.
        btn_share.setVisibility(View.GONE);
    }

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

    public void onClick(View view){
        switch (view.getId()){
            case R.id.ep_lr_panoc_help: // 摄像头帮助
                Intent intent = new Intent(EPDeviceHelpActivity.this,EPHelpBaseActivity.class);
                // The help screen receives the device type as the enum constant's name string; ids
                // without a case are ignored.
                intent.putExtra("deviceType", EPConstantValue.DeviceType.PANOC.name());
                startActivity(intent);

                break;
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
        }
    }
}
