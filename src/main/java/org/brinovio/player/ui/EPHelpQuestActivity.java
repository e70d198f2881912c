/*
 * Shows a help list of up to eight question rows whose wording, visible rows and title depend on a
 * device type passed in the launching intent, and opens a detail screen for the tapped row.
 * onCreate reads the "deviceType" extra into deviceType, hides the rows that type does not use and
 * fills in the rest. Every row and the back layout send taps to onClick, which turns a row into a
 * number for startIntent. startIntent combines that number with the same deviceType to pick the
 * "questType" extra sent to EPActivityHelpContent.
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

public class EPHelpQuestActivity extends BrinovioActivity {
    /**
     * The eight row labels; onCreate rewrites only the labels each device type uses, and rows it
     * hides keep their inflated text.
     */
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

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView titleTx;

    /**
     * The epv_ views are hidden along with rows in onCreate; each case picks its own set, so
     * connect help, which shows rows one to four, hides epv_fourth onward.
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

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;
    /**
     * The click attribute names onClick, the handler below, for the back layout and all eight
     * rows, and onClick tells them apart by view id.
     */
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout navBackLayout;

    @ViewInject(id = R.id.epl_help_first,click = "onClick")
    private EPPercentLinearLayout firtLayout;
    @ViewInject(id = R.id.epl_help_second,click = "onClick")
    private EPPercentLinearLayout secondLayout;
    @ViewInject(id = R.id.epl_help_third,click = "onClick")
    private EPPercentLinearLayout thirdLayout;
    @ViewInject(id = R.id.epl_help_fourth,click = "onClick")
    private EPPercentLinearLayout fourthLayout;
    @ViewInject(id = R.id.epl_help_fifth,click = "onClick")
    private EPPercentLinearLayout fifthLayout;
    @ViewInject(id = R.id.epl_help_sixth,click = "onClick")
    private EPPercentLinearLayout sixthLayout;
    @ViewInject(id = R.id.epl_help_sevth,click = "onClick")
    private EPPercentLinearLayout sevthLayout;
    @ViewInject(id = R.id.epl_help_eighth,click = "onClick")
    private EPPercentLinearLayout eighthLayout;

    /**
     * Set once in onCreate from the launching intent and read again in startIntent, so the
     * question a row opens matches the label it was given.
     */
    private EPConstantValue.DeviceType deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be the exact name of a DeviceType constant: Enum.valueOf throws
        // IllegalArgumentException for an unknown name and NullPointerException when the extra is
        // absent, so every caller must supply it.
        deviceType = EPConstantValue.DeviceType.valueOf(getIntent().getStringExtra("deviceType"));
        // The injected fields are first used after this call, so texts and visibility are changed
        // only once the layout is set.
        setContentView(R.layout.ep_activity_help);
        // The share button is hidden before the switch, so it stays hidden for every device type.
        shareBtn.setVisibility(View.GONE);
        // Each case hides trailing rows with GONE so they take no space, then fills the remaining
        // labels and the title; a DeviceType with no case here leaves the layout as inflated.
        switch (deviceType){
            // Connect help keeps rows one to four.
            case PANOC_CONNECT:
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_add));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_qr));
                thirdText.setText(getResources().getString(R.string.ep_tx_panoc_quest_connect));
                fourthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_offline));
                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_connect));
                break;
            // Function help keeps all eight rows and only changes text; setText with a resource
            // id, as on the eighth row, shows the same string as getString would.
            case PANOC_FUNCTION:
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_light));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_video));
                thirdText.setText(getResources().getString(R.string.ep_tx_panoc_quest_record));
                fourthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_download));
                fifthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_notify));
                sixthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_delete));
                sevthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_share));
                eighthText.setText(R.string.ep_tx_panoc_quest_reset);
                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_function));
                break;
            // TF help keeps only rows one and two.
            case PANOC_TF:
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);

                epv_third.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_TF_save));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_TF_over));
                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_TF));
                break;
            // Share help keeps rows one to five.
            case PANOC_SHARE:
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                firstText.setText(getResources().getString(R.string.ep_tx_quest_share_video));
                secondText.setText(getResources().getString(R.string.ep_tx_quest_share_code_error));
                thirdText.setText(getResources().getString(R.string.ep_tx_quest_share_used));
                fourthText.setText(getResources().getString(R.string.ep_tx_share_code_stop));
                fifthText.setText(R.string.ep_tx_quest_share_auto_change);
                titleTx.setText(getResources().getString(R.string.ep_tx_question_share_code));
                break;
        }
    }



    /**
     * These lifecycle overrides only call through to BrinovioActivity and add no behavior of their
     * own.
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

    /**
     * Row ids map to the numbers one to eight in layout order, the same numbers startIntent
     * switches on; an id with no case does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            case R.id.epl_help_first:
                startIntent(1);
                break;
            case R.id.epl_help_second:
                startIntent(2);
                break;
            case R.id.epl_help_third:
                startIntent(3);
                break;
            case R.id.epl_help_fourth:
                startIntent(4);
                break;
            case R.id.epl_help_fifth:
                startIntent(5);
                break;
            case R.id.epl_help_sixth:
                startIntent(6);
                break;
            case R.id.epl_help_sevth:
                startIntent(7);
                break;
            case R.id.epl_help_eighth:
                startIntent(8);
                break;
        }
    }

    /**
     * Builds an intent for EPActivityHelpContent whose "questType" extra is the name() of a
     * QuestType constant chosen from itemNum and deviceType, and starts it only when that pair has
     * a case. Example: with deviceType PANOC_SHARE, a tap on epl_help_third calls startIntent(3),
     * which sends PANOC_SHARE_CODE_USED, the question behind the ep_tx_quest_share_used label
     * onCreate put on that row.
     */
    private void startIntent(int itemNum) {
        Intent intent = new Intent(EPHelpQuestActivity.this, EPActivityHelpContent.class);
        switch (itemNum){
            case 1:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_ADD_DEVICE.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_LIGHT.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_TF_SAVE_NONE.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_KADUN.name());
                        startActivity(intent);
                        break;
                }
                break;
            case 2:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_ADD_QR.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_VIDEO_KA.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_TF_OVER_TOP.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_CODE_ERROR.name());
                        startActivity(intent);
                        break;
                }
                break;
            case 3:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_CONNECT_FAILED.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_VIDEO_RECORD.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_TF_ENCRYPT.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_CODE_USED.name());
                        startActivity(intent);
                        break;
                }
                break;
            case 4:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_OFFINE.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_VIDEO_DOWNLOAD.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_TF_UN_ENCRYPT.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_CODE_STOP.name());
                        startActivity(intent);
                        break;
                }
                break;
            // Row five is visible only for function and share help, so only those two types start
            // an activity here; any other type returns without starting one.
            case 5:
                switch (deviceType){
                    case PANOC_FUNCTION:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_MOTION_NOTIFY.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_AUTO_CHANGE.name());
                        startActivity(intent);
                        break;
                }
                break;
            // Rows six to eight are visible only for function help, so these cases do not check
            // deviceType.
            case 6:
                intent.putExtra("questType",EPConstantValue.QuestType.PANOC_DEIVCE_DELETE.name());
                startActivity(intent);
                break;
            case 7:
                intent.putExtra("questType",EPConstantValue.QuestType.PANOC_DEVICE_SHARE.name());
                startActivity(intent);
                break;
            case 8:
                intent.putExtra("questType",EPConstantValue.QuestType.PANOC_DEIVCE_RESET.name());
                startActivity(intent);
                break;
        }
    }
}
