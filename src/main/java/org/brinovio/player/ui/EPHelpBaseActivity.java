/*
 * Shows a help menu whose entries depend on a device type passed in the starting Intent under
 * "deviceType". onCreate turns that string into an EPConstantValue.DeviceType, inflates the layout
 * and hides the rows that do not apply to that type. A tap on one of the first four rows opens
 * EPHelpQuestActivity and passes it the matching PANOC_* type. A tap on the back row closes the
 * screen.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPPercentLinearLayout;
import org.brinovio.player.utility.EPConstantValue;

public class EPHelpBaseActivity extends BrinovioActivity{
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView titleTx;
    /**
     * Views annotated with click = "onClick" send their taps to the public onClick method below,
     * which is why that method keeps its name and its public access.
     */
    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout navBackLayout;

    @ViewInject(click = "onClick",id = R.id.epl_help_first)
    private EPPercentLinearLayout firtLayout;
    @ViewInject(click = "onClick",id = R.id.epl_help_second)
    private EPPercentLinearLayout secondLayout;
    @ViewInject(click = "onClick",id = R.id.epl_help_third)
    private EPPercentLinearLayout thirdLayout;
    @ViewInject(click = "onClick",id = R.id.epl_help_fourth)
    private EPPercentLinearLayout fourthLayout;
    @ViewInject(click = "onClick",id = R.id.epl_help_fifth)
    private EPPercentLinearLayout fifthLayout;
    @ViewInject(click = "onClick",id = R.id.epl_help_sixth)
    private EPPercentLinearLayout sixthLayout;

    @ViewInject(click = "onClick",id = R.id.epl_help_sevth)
    private EPPercentLinearLayout sevthLayout;
    @ViewInject(click = "onClick",id = R.id.epl_help_eighth)
    private EPPercentLinearLayout eigthLayout;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf needs the "deviceType" extra to be present and to match a constant name exactly;
        // a missing extra throws NullPointerException and an unknown name throws
        // IllegalArgumentException, so the activity fails in onCreate.
        EPConstantValue.DeviceType deviceType = EPConstantValue.DeviceType.valueOf(getIntent().getStringExtra("deviceType"));

        setContentView(R.layout.ep_activity_help);
        // The injected fields are first used after setContentView, and the share button is hidden
        // for every device type.
        shareBtn.setVisibility(View.GONE);

        switch (deviceType) {
            // PANOC and PANO share one branch: rows five to eight and dividers four to eight are
            // hidden, the four remaining rows get device-specific question texts, and the title is
            // set.
            case PANOC:
            case PANO:
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eigthLayout.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                firstText.setText(getResources().getString(R.string.ep_tx_question_device_connect));
                secondText.setText(getResources().getString(R.string.ep_tx_question_device_function));
                thirdText.setText(getResources().getString(R.string.ep_tx_question_device_tf));
                fourthText.setText(getResources().getString(R.string.ep_tx_question_share_code));
                titleTx.setText(getResources().getString(R.string.ep_tx_brinovio_help_info));
                break;
            // The CONTENT branch hides every row except the second and eighth, and for the eighth
            // it hides only its text. The title and texts keep their layout defaults. Device types
            // with no case here show all eight rows unchanged.
            case CONTENT:
                firtLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthText.setVisibility(View.GONE);
                break;
        }

    }
    /**
     * These lifecycle overrides only call super and add no behaviour.
     */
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

    public void onClick(View v){
        // Only the back row and the first four rows have cases; taps on rows five to eight fall
        // through and do nothing.
        switch (v.getId()){
            case R.id.ep_lr_nav_local_back:
                this.finish();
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
        }
    }

    /**
     * The constant's name() is stored under the same "deviceType" key this activity reads in
     * onCreate, so the receiving screen can turn it back into the enum with valueOf.
     */
    private void startIntent(EPConstantValue.DeviceType deviceType){
        Intent intent = new Intent(this, EPHelpQuestActivity.class);
        intent.putExtra("deviceType",deviceType.name());
        startActivity(intent);
    }

}
