/*
 * Shows the question list for one help topic, reusing the nine-row layout of the first help
 * screen. onCreate reads the topic from the "deviceType" extra that EPHelpBaseActivity sets, hides
 * unused rows and their paired views, and fills the labels and title for that topic. A row tap in
 * onClick becomes a 1-based index, and startIntent combines that index with the stored deviceType
 * to choose a QuestType. The QuestType's name goes to EPActivityHelpContent in the "questType"
 * extra. deviceType is the only state linking onCreate to later clicks, so the question mapping in
 * startIntent must stay in step with the labels set in onCreate.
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
 * 帮助 设备问题列表
 */
public class EPHelpQuestActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;
    /**
     * Views paired with rows by position; each branch below hides the ones beside hidden rows,
     * though not always starting from the same position as the rows.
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
     * Registered for clicks, but onClick has no case for this id, so tapping the title does
     * nothing.
     */
    @ViewInject(id = R.id.ep_local_nav_title, click = "onClick")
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
     * Every row and the back area route to onClick; which rows can actually be tapped depends on
     * what onCreate hides.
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
     * Set once in onCreate and read again on every row tap in startIntent, so it decides both the
     * labels shown and the questions opened.
     */
    private EPConstantValue.DeviceType deviceType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an exact constant name in the extra: Enum.valueOf throws NullPointerException
        // when it is missing and IllegalArgumentException for any other name. Only the five
        // PANOC_* values sent by EPHelpBaseActivity have a branch below.
        deviceType = EPConstantValue.DeviceType.valueOf(getIntent().getStringExtra("deviceType"));
        setContentView(R.layout.ep_activity_help);
        // The share button of the navigation bar is hidden here, as on the first help screen.
        shareBtn.setVisibility(View.GONE);
        // A device type without a case here leaves all nine rows with their layout texts and the
        // layout title.
        switch (deviceType) {
            // Rows one to four remain, and startIntent maps them to PANOC_ADD_DEVICE,
            // PANOC_ADD_QR, PANOC_CONNECT_FAILED and PANOC_OFFINE; the paired views are hidden
            // from the fourth on, one earlier than the rows.
            case PANOC_CONNECT:
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);

                // Texts are fetched with getString here, while the first help screen passes
                // resource ids to setText; both show the same string resource.
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_add));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_qr));
                thirdText.setText(getResources().getString(R.string.ep_tx_panoc_quest_connect));
                fourthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_offline));


                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_connect));
                break;
            // Nothing is hidden, so all nine rows get labels. Among the handled types, rows six to
            // nine are visible only in this branch, matching startIntent's cases 6 to 9, which
            // ignore deviceType.
            case PANOC_FUNCTION:
                // Labels are set in row order, and startIntent follows that order: PANOC_LIGHT,
                // PANOC_VIDEO_KA, PANOC_VIDEO_RECORD, PANOC_VIDEO_DOWNLOAD, PANOC_MOTION_NOTIFY,
                // then the four type-independent entries.
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_light));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_video));
                thirdText.setText(getResources().getString(R.string.ep_tx_panoc_quest_record));
                fourthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_download));
                fifthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_notify));
                sixthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_delete));
                sevthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_share));
                eighthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_reset));

                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_function));
                // Row nine leads to PANOC_DEVICE_AUTO_CAL in startIntent.
                nineText.setText(getResources().getString(R.string.ep_tx_use_auto));
                break;
            // Only rows one and two stay, and the paired views from the second on are hidden. A
            // tap on row two yields index 2, which startIntent turns into PANOC_TF_OVER_TOP.
            case PANOC_TF:
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_third.setVisibility(View.GONE);
                epv_second.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);

                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_TF_save));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_TF_over));

                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_TF));
                break;
            // Same two-row shape as PANOC_TF; startIntent maps the rows to PANOC_SHARE_PING and
            // PANOC_SHARE_SWITCH.
            case PANOC_SHARE_OTHER:

                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_third.setVisibility(View.GONE);
                epv_second.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);

                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_share_other_ping));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_share_other_witch));

                // The title reuses the label that the first help screen shows on the row leading
                // here.
                titleTx.setText(getResources().getString(R.string.ep_tx_question_share_other));
                break;
            // Rows one to four stay, mapped by startIntent to PANOC_SHARE_KADUN,
            // PANOC_SHARE_CODE_ERROR, PANOC_SHARE_CODE_USED and PANOC_SHARE_CODE_STOP; the paired
            // views are hidden from the fifth on, in line with the rows.
            case PANOC_SHARE:

                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);

                firstText.setText(getResources().getString(R.string.ep_tx_quest_share_video));
                secondText.setText(getResources().getString(R.string.ep_tx_quest_share_code_error));
                thirdText.setText(getResources().getString(R.string.ep_tx_quest_share_used));
                fourthText.setText(getResources().getString(R.string.ep_tx_share_code_stop));

                // Likewise reuses the first screen's fourth-row label.
                titleTx.setText(getResources().getString(R.string.ep_tx_question_share_code));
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
     * Converts the tapped row's id into a 1-based index. The back area finishes the screen, and
     * any other id, such as the title's, falls through with no action.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ep_lr_nav_local_back://返回
                finish();
                break;
            case R.id.epl_help_first:
                // Each row's number is its position in the layout, and the same number selects the
                // question branch in startIntent.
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
            case R.id.epl_help_nineth:


                startIntent(9);
                break;

        }
    }

    /**
     * Builds the Intent up front but starts it only inside a matching case, so an index and
     * deviceType pair with no case opens nothing; for example, index 3 under PANOC_SHARE_OTHER.
     * The chosen QuestType travels as its name() string under "questType", not as the enum itself.
     */
    private void startIntent(int index) {
        Intent intent = new Intent(this, EPActivityHelpContent.class);
        switch (index) {
            // Indexes 1 and 2 each have an entry for all five list types, so the first two rows
            // always open a question when a handled type is set.
            case 1://第一个 按照设备种类进行区分跳转
                switch (deviceType) {
                    case PANOC_CONNECT:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_ADD_DEVICE.name());
                        startActivity(intent);

                        break;
                    case PANOC_FUNCTION:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_LIGHT.name());
                        startActivity(intent);
                        break;

                    case PANOC_TF:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_TF_SAVE_NONE.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE_OTHER:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_PING.name());
                        startActivity(intent);

                        break;
                    case PANOC_SHARE:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_KADUN.name());
                        startActivity(intent);
                        break;

                }


                break;
            case 2://第二个 按照设备种类进行区分跳转
                switch (deviceType) {
                    case PANOC_CONNECT:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_ADD_QR.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_VIDEO_KA.name());
                        startActivity(intent);
                        break;

                    case PANOC_TF:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_TF_OVER_TOP.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE_OTHER:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_SWITCH.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_CODE_ERROR.name());
                        startActivity(intent);
                        break;

                }

                break;
            // From index 3 onward PANOC_SHARE_OTHER has no entry, matching onCreate hiding its
            // rows three and up.
            case 3://第三个 按照设备种类进行区分跳转
                switch (deviceType) {
                    case PANOC_CONNECT:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_CONNECT_FAILED.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:

                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_VIDEO_RECORD.name());
                        startActivity(intent);
                        break;

                    case PANOC_TF:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_TF_ENCRYPT.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_CODE_USED.name());
                        startActivity(intent);

                        break;

                }
                break;
            // Index 4 has entries for PANOC_CONNECT, PANOC_FUNCTION, PANOC_TF and PANOC_SHARE; for
            // example, row four under PANOC_CONNECT gives PANOC_OFFINE.
            case 4://第四个 按照设备种类进行区分跳转
                switch (deviceType) {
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
            // Index 5 has entries only for PANOC_FUNCTION, giving PANOC_MOTION_NOTIFY, and
            // PANOC_SHARE, giving PANOC_SHARE_AUTO_CHANGE; any other type starts nothing.
            case 5:
                switch (deviceType) {
                    case PANOC_FUNCTION:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_MOTION_NOTIFY.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SHARE_AUTO_CHANGE.name());
                        startActivity(intent);

                        break;

                }

                break;
            // Indexes 6 to 9 pick a QuestType without checking deviceType. Among the handled types
            // these rows are visible only under PANOC_FUNCTION; for a type with no onCreate branch
            // all rows stay visible, and these four still open the same questions.
            case 6:
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_DEIVCE_DELETE.name());
                startActivity(intent);
                break;
            case 7:
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_DEVICE_SHARE.name());
                startActivity(intent);
                break;
            case 8:
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_DEIVCE_RESET.name());
                startActivity(intent);
                break;
            case 9:
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_DEVICE_AUTO_CAL.name());
                startActivity(intent);
                break;

        }


    }
}
