/*
 * Shows one help answer chosen by the caller. onCreate reads the "questType" string extra and
 * turns it into an EPConstantValue.QuestType with valueOf. It puts the matching string resource
 * into the content view, and the same type decides whether the title is shown. The share button is
 * always hidden, and tapping back simply finishes the screen.
 */
package org.brinovio.player.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.player.utility.EPConstantValue;

public class EPActivityHelpContent extends BrinovioActivity {
	/**
	 * 幫助內容
	 */
	@ViewInject(id=R.id.ep_tx_help_content)
	private TextView epTxContent;
	
	/**
	 *返回鍵 
	 */
	@ViewInject(id=R.id.ep_lr_nav_local_back,click="onClick")
	private RelativeLayout navBackLayout;
	
	/**
	 * 分享鍵
	 */
	@ViewInject(id=R.id.ep_btn_nav_share)
	private ImageButton shareBtn;
	
	/**
	 * 標題
	 */
	@ViewInject(id=R.id.ep_local_nav_title)
	private TextView titleTx;
	
	/**
	 * 常規問題類型
	 */
	private EPConstantValue.QuestType questType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_activity_help_content);
		
		// valueOf needs the exact name of an enum constant. A missing extra throws
		// NullPointerException and an unknown name throws IllegalArgumentException, in both cases
		// before any text is set.
		questType = EPConstantValue.QuestType.valueOf(getIntent().getStringExtra("questType"));
		
		// Types with no case here fall to default and leave the content text as it was.
		switch (questType) {
			case PANOC_ADD_DEVICE:			//Panoc 添加设备
				epTxContent.setText(R.string.ep_tx_panoc_quest_add_content);
				break;
			case PANOC_SHARE_KADUN:			//Panoc 分享video
				epTxContent.setText(R.string.ep_tx_panoc_share_video);
				break;
			case PANOC_SHARE_CODE_ERROR:
				epTxContent.setText(R.string.ep_tx_panoc_code_error);
				break;
			case PANOC_SHARE_CODE_USED:
				epTxContent.setText(R.string.ep_tx_panoc_code_used);
				break;
			case PANOC_SHARE_CODE_STOP:
				epTxContent.setText(R.string.ep_tx_panoc_share_stop);
				break;
			case PANOC_SHARE_AUTO_CHANGE :
				epTxContent.setText(R.string.ep_tx_panoc_share_auto_change);
				break;
			case PANOC_ADD_QR:				//Panoc 掃碼添加摄像头
				epTxContent.setText(R.string.ep_tx_panoc_quest_qr_content);
				break;
			case PANOC_CONNECT_FAILED:
				epTxContent.setText(R.string.ep_tx_panoc_quest_connect_content);
				break;
			case PANOC_ADD_QR_VOICE:
				epTxContent.setText(R.string.ep_tx_panoc_quest_add_qr_voice);
				break;
			case PANOC_OFFINE:				//Panoc 離線問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_offline_content);
				break;
			case PANOC_LIGHT:				//Panoc 指示灯問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_light_content);
				break;
			case PANOC_VIDEO_KA:			//Panoc 卡頓問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_video_content);
				break; 
			case PANOC_VIDEO_RECORD:		//Panoc 錄像問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_record_content);
				break;
			case PANOC_VIDEO_DOWNLOAD:		//Panoc 下載問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_download_content);
				break;
			case PANOC_MOTION_NOTIFY:		//Panoc 移動偵測报警无数据
				epTxContent.setText(R.string.ep_tx_panoc_quest_notify_content);
				break;
			case PANOC_DEIVCE_DELETE:		//Panoc 刪除問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_delete_content);
				break;
			case PANOC_DEVICE_SHARE:		//Panoc 分享問題	
				epTxContent.setText(R.string.ep_tx_panoc_quest_share_content);
				break;
			case PANOC_TF_SAVE_NONE:	//Panoc sd卡無法存儲
				epTxContent.setText(R.string.ep_tx_panoc_quest_TF_save_content);
				break;
			case PANOC_TF_OVER_TOP:		//Panoc sd卡錄像容量已滿
				epTxContent.setText(R.string.ep_tx_panoc_quest_TF_over_content);
				break;
			case PANOC_TF_ENCRYPT:		//Panoc sd卡加密問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_TF_encrypt_content);
				break;
			case PANOC_TF_UN_ENCRYPT:	//Panoc sd卡解密問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_TF_deciphering_content);
				break;
			case PANOC_WIFI_ERROR:		//Panoc wifi連不上問題
				epTxContent.setText(R.string.ep_tx_panoc_quest_wifi_error);
				break;	
			case PANOC_DEIVCE_RESET:
				epTxContent.setText(R.string.ep_tx_panoc_quest_reset_device);
				break;
			default:break;
		}
		
		// Only PANOC_ADD_QR_VOICE and PANOC_WIFI_ERROR get a title. Every other type hides the
		// title view entirely rather than leaving it empty.
		if(questType == EPConstantValue.QuestType.PANOC_ADD_QR_VOICE){
			titleTx.setText(R.string.ep_tx_qr_scan); 
		}else if(questType == EPConstantValue.QuestType.PANOC_WIFI_ERROR){
			titleTx.setText(R.string.ep_tx_conection_solution); 
		}else{
			titleTx.setVisibility(View.GONE);
		}
		shareBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Both lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	/**
	 * 返回鍵事件
	 */
	public void onClick(View view){
		// onClick is wired only to the back layout, so any click that reaches it closes the screen
		// without setting a result.
		finish();
	}
}
