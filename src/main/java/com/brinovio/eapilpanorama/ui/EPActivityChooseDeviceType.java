/*
 * Lets the user pick one of two device models and opens the serial-number entry screen for the
 * chosen one. Each of the three clickable views is wired to onClick. onClick drops the click when
 * EPNoFastClickUtils.isFastClick reports true; otherwise it either finishes or starts
 * EPConWiInputSerialActivity with the chosen type as the "devtype" string extra. The lifecycle
 * overrides only call through to the superclass.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPActivityChooseDeviceType extends BrinovioActivity
{
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_choose_dev_back)
    RelativeLayout navBackCtrl;
    /**
     * The 400 view leads to EPNC1, and the 200 view, panoc2Ctrl, leads to EPNC2.
     */
    @ViewInject(click = "onClick", id = R.id.epl_chose_panoc_400)
    LinearLayout panocCtrl;
    @ViewInject(click = "onClick", id = R.id.epl_chose_panoc_200)
    LinearLayout panoc2Ctrl;

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device_type);
    }

    /**
     * The fast-click guard runs separately in each case, so it covers the back button as well as
     * both model choices.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ep_lr_nav_choose_dev_back:
                if (EPNoFastClickUtils.isFastClick())
                {
                    return;
                }
                finish();
                break;
            case R.id.epl_chose_panoc_400:
                if (EPNoFastClickUtils.isFastClick())
                {
                    return;
                }
                startActivityByType(EPConstantValue.DeviceInfoType.EPNC1);
                break;
            case R.id.epl_chose_panoc_200:
                if (EPNoFastClickUtils.isFastClick())
                {
                    return;
                }
                startActivityByType(EPConstantValue.DeviceInfoType.EPNC2);
                break;
        }
    }

    /**
     * Passes the type as its toString text. This screen does not finish, so it stays underneath
     * the started activity.
     */
    private void startActivityByType(EPConstantValue.DeviceInfoType deviceType)
    {
        Intent intent = new Intent(this, EPConWiInputSerialActivity.class);
        intent.putExtra("devtype", deviceType.toString());
        this.startActivity(intent);
    }

}
