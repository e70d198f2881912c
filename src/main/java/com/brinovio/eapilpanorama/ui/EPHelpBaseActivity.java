/*
 * Shows the first help screen, a list of up to nine tappable rows whose visibility and labels
 * depend on the device type in the launching Intent's "deviceType" extra. onCreate parses that
 * extra into an enum, sets the shared help layout, then hides or relabels rows for that type. Taps
 * arrive in onClick, which either closes the screen or passes the enum name of a per-row topic to
 * EPHelpQuestActivity. It uses the same "deviceType" extra key, so the next screen decodes it with
 * the same valueOf step.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPPercentLinearLayout;

/**
 * 帮助 第一导航页面
 */
public class EPHelpBaseActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;
    /**
     * Views paired by position with the rows below; the PANO branch hides the sixth to ninth of
     * them along with their rows.
     */
    @ViewInject(id = R.id.epv_help_first)
    private View epv_first;
    @ViewInject(id = R.id.epv_help_second)
    private View epv_second;
    @ViewInject(id = R.id.epv_help_third)
    private View epv_third;
    @ViewInject(id = R.id.epv_help_fourth)
    private View epv_fourth;
    @ViewInject(id = R.id.epv_help_fifth)
    private View epv_fifth;
    @ViewInject(id = R.id.epv_help_sixth)
    private View epv_sixth;
    @ViewInject(id = R.id.epv_help_sevth)
    private View epv_sevth;
    @ViewInject(id = R.id.epv_help_eighth)
    private View epv_eighth;
    @ViewInject(id = R.id.epv_help_nineth)
    private View epv_nineth;

    /**
     * Title and row labels; onCreate overwrites them only in the PANO branch, otherwise the
     * layout's own text stays.
     */
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView titleTx;
    @ViewInject(id = R.id.ep_tx_help_first)
    private TextView firstText;
    @ViewInject(id = R.id.ep_tx_help_second)
    private TextView secondText;
    @ViewInject(id = R.id.ep_tx_help_third)
    private TextView thirdText;
    @ViewInject(id = R.id.ep_tx_help_fourth)
    private TextView fourthText;
    @ViewInject(id = R.id.ep_tx_help_fifth)
    private TextView fifthText;
    @ViewInject(id = R.id.ep_tx_help_sixth)
    private TextView sixthText;
    @ViewInject(id = R.id.ep_tx_help_sevth)
    private TextView sevthText;
    @ViewInject(id = R.id.ep_tx_help_eighth)
    private TextView eighthText;
    @ViewInject(id = R.id.ep_tx_help_nineth)
    private TextView nineText;

    /**
     * Each of these is bound to onClick, which tells them apart by view id.
     */
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout navBackLayout;
    @ViewInject(id = R.id.epl_help_first, click = "onClick")
    private EPPercentLinearLayout firtLayout;
    @ViewInject(id = R.id.epl_help_second, click = "onClick")
    private EPPercentLinearLayout secondLayout;
    @ViewInject(id = R.id.epl_help_third, click = "onClick")
    private EPPercentLinearLayout thirdLayout;
    @ViewInject(id = R.id.epl_help_fourth, click = "onClick")
    private EPPercentLinearLayout fourthLayout;
    @ViewInject(id = R.id.epl_help_fifth, click = "onClick")
    private EPPercentLinearLayout fifthLayout;
    @ViewInject(id = R.id.epl_help_sixth, click = "onClick")
    private EPPercentLinearLayout sixthLayout;
    @ViewInject(id = R.id.epl_help_sevth, click = "onClick")
    private EPPercentLinearLayout sevthLayout;
    @ViewInject(id = R.id.epl_help_eighth, click = "onClick")
    private EPPercentLinearLayout eighthLayout;
    @ViewInject(id = R.id.epl_help_nineth, click = "onClick")
    private EPPercentLinearLayout ninethLayout;


    /**
     * Parsed once in onCreate and read only by the switch there.
     */
    private EPConstantValue.DeviceType deviceType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold an exact constant name: Enum.valueOf throws NullPointerException
        // when it is absent and IllegalArgumentException for an unknown name, so every caller has
        // to set it.
        deviceType = EPConstantValue.DeviceType.valueOf(getIntent().getStringExtra("deviceType"));
        // The layout is set before any injected view field below is touched.
        setContentView(R.layout.ep_activity_help);
        shareBtn.setVisibility(View.GONE);
        // A device type with no case here leaves all nine rows, their texts and the title as the
        // layout defines them.
        switch (deviceType){
            // PANOC falls through to PANO, so both get the same five-row list, with rows six to
            // nine and their paired views hidden.
            case PANOC:
            case PANO:
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);

                firstText.setText(getResources().getString(R.string.ep_tx_question_device_connect));
                secondText.setText(getResources().getString(R.string.ep_tx_question_device_function));
                thirdText.setText(getResources().getString(R.string.ep_tx_question_device_tf));
                fourthText.setText(R.string.ep_tx_question_share_code);
                fifthText.setText(R.string.ep_tx_question_share_other);

                titleTx.setText(R.string.ep_tx_equit_help_info);
                break;
            case CONTENT:
                // Only the second row stays visible, keeping its layout text and the layout title;
                // a tap on it opens the PANOC_FUNCTION list.
                firtLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);


                break;

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Rows six to nine have no case, so a tap on them does nothing. Each of the first five rows
     * maps to a fixed topic regardless of deviceType; for example, the third row always opens the
     * PANOC_TF list.
     */
    public void onClick(View view){

        switch (view.getId()){

            case R.id.ep_lr_nav_local_back://返回
                finish();
                break;
            case R.id.epl_help_first:
                startIntent(EPConstantValue.DeviceType.PANOC_CONNECT);
                break;
            case R.id.epl_help_second:
                startIntent(EPConstantValue.DeviceType.PANOC_FUNCTION);
                break;
            case R.id.epl_help_third:
                startIntent(EPConstantValue.DeviceType.PANOC_TF);
                break;
            case R.id.epl_help_fourth:
                startIntent(EPConstantValue.DeviceType.PANOC_SHARE);
                break;
            case R.id.epl_help_fifth:
                startIntent(EPConstantValue.DeviceType.PANOC_SHARE_OTHER);
                break;

        }
    }

    /**
     * Sends the enum's name() rather than the enum itself, matching the string that
     * EPHelpQuestActivity reads back with valueOf.
     */
    private void startIntent(EPConstantValue.DeviceType type){
        Intent intent = new Intent(this, EPHelpQuestActivity.class);
        intent.putExtra("deviceType",type.name());
        startActivity(intent);
    }
}
