/*
 * Shows a single help answer chosen by the caller. The intent's "questType" extra names a
 * QuestType constant, and onCreate maps it to one body string resource. A navigation title is
 * shown for only three of the types. The share button is always hidden, and the back area closes
 * the screen. All the work happens once in onCreate, and nothing is kept between lifecycle calls.
 */
package com.brinovio.eapilpanorama.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPActivityHelpContent extends BrinovioActivity {

    /**
     * Body text view, set once from the QuestType switch in onCreate.
     */
    @ViewInject(id = R.id.ep_tx_help_content)
    private TextView epTxContent;


    /**
     * The click attribute routes taps on this back area to onClick, which closes the screen.
     */
    @ViewInject(id = R.id.ep_lr_nav_local_back,click = "onClick")
    private RelativeLayout navBackLayout;

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView titleTx;

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_help_content);
        // Enum.valueOf needs the extra to be the exact name of a QuestType constant. A missing
        // extra (null) throws NullPointerException and any other unknown name throws
        // IllegalArgumentException, so every caller must pass a constant's name().
        EPConstantValue.QuestType type = EPConstantValue.QuestType.valueOf(
                getIntent().getStringExtra("questType"));
        // Each case maps one QuestType to its body string; for example, PANOC_WIFI_ERROR selects
        // ep_tx_panoc_quest_wifi_error. A type without a case reaches the default, and the body
        // keeps whatever text the layout gave it.
        switch (type){
            case PANOC_ADD_DEVICE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_add_content);
                break;
            case PANOC_CONNECT_FAILED:
                epTxContent.setText(R.string.ep_tx_panoc_quest_connect_content);
                break;
            case PANOC_OFFINE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_offline_content);
                break;
            case PANOC_LIGHT:
                epTxContent.setText(R.string.ep_tx_panoc_quest_light_content);
                break;
            case PANOC_VIDEO_KA:
                epTxContent.setText(R.string.ep_tx_panoc_quest_video_content);
                break;
            case PANOC_VIDEO_RECORD:
                epTxContent.setText(R.string.ep_tx_panoc_quest_record_content);
                break;
            case PANOC_VIDEO_DOWNLOAD:
                epTxContent.setText(R.string.ep_tx_panoc_quest_download_content);
                break;
            case PANOC_MOTION_NOTIFY:
                epTxContent.setText(R.string.ep_tx_panoc_quest_notify_content);
                break;
            case PANOC_DEIVCE_DELETE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_delete_content);
                break;
            case PANOC_DEVICE_SHARE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_share_content);
                break;
            case PANOC_TF_SAVE_NONE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_save_content);
                break;
            case PANOC_TF_OVER_TOP:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_over_content);
                break;
            case PANOC_TF_ENCRYPT:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_encrypt_content);
                break;
            case PANOC_TF_UN_ENCRYPT:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_deciphering_content);
                break;
            case PANOC_WIFI_ERROR:
                epTxContent.setText(R.string.ep_tx_panoc_quest_wifi_error);
                break;
            case PANOC_DEIVCE_RESET:
                epTxContent.setText(R.string.ep_tx_panoc_quest_reset_device);
                break;
            case PANOC_DEVICE_AUTO_CAL:
                epTxContent.setText(R.string.ep_tx_panoc_quest_auto_cal);
                break;
            case PANOC_SHARE_SWITCH:
                epTxContent.setText(R.string.ep_tx_panoc_quest_switch);
                break;
            case PANOC_SHARE_PING:
                epTxContent.setText(R.string.ep_tx_panoc_quest_content_ping);
                break;
            case PANOC_SHARE_KADUN:
                epTxContent.setText(R.string.ep_tx_panoc_share_video);
                break;
            case PANOC_ADD_SOUND_WAVE:
                epTxContent.setText(R.string.ep_tx_panoc_no_sound);
                break;
            case PANOC_SHARE_CODE_ERROR:
                epTxContent.setText(R.string.ep_tx_panoc_code_error);
                break;
            case PANOC_SHARE_CODE_USED:
                epTxContent.setText(R.string.ep_tx_panoc_code_used);
                break;
            case PANOC_ADD_QR:
                epTxContent.setText(R.string.ep_tx_panoc_quest_qr_content);
                break;
            case PANOC_SHARE_CODE_STOP:
                epTxContent.setText(R.string.ep_tx_panoc_share_stop);
                break;
            case PANOC_SHARE_AUTO_CHANGE:
                epTxContent.setText(R.string.ep_tx_panoc_share_auto_change);
                break;
            case PANOC_ADD_QR_VOICE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_add_qr_voice);
                break;
            default:break;
        }


        // Only PANOC_ADD_QR_VOICE, PANOC_WIFI_ERROR and PANOC_ADD_SOUND_WAVE get a navigation
        // title. For every other type the title view is set to GONE, so it takes no space instead
        // of showing blank.
        if (type == EPConstantValue.QuestType.PANOC_ADD_QR_VOICE){
            titleTx.setText(R.string.ep_tx_qr_scan);
        }else if (type == EPConstantValue.QuestType.PANOC_WIFI_ERROR){
            titleTx.setText(R.string.ep_tx_conection_solution);
        } else if (type == EPConstantValue.QuestType.PANOC_ADD_SOUND_WAVE) {
            titleTx.setText(R.string.ep_tx_sound_wave_help);
        }else {
            titleTx.setVisibility(View.GONE);
        }
        // The share button of the navigation bar is hidden for every type, and nothing in this
        // screen handles it.
        shareBtn.setVisibility(View.GONE);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onClick (View v){
        finish();
    }

}
