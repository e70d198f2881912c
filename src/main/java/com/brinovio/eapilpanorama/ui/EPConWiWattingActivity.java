/*
 * Waits up to 90 seconds for a device to report the result of network setup, showing progress
 * while it waits. The local broadcast receiver is registered in onResume and removed in onPause,
 * so results are only handled while this screen is in the foreground. A state-change broadcast
 * stops the countdown and either opens the naming screen with the device id or closes the screen.
 * Already-bound or unknown-device broadcasts show a dialog whose confirm leads back to device
 * selection. If the countdown ends first, the failure view appears with retry and help links.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.extendview.EPRoundProgressBar;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceHasBindedDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPConWiWattingActivity extends  BrinovioActivity implements EPDeviceHasBindedDialog.ConfirmClickListener{

    /**
     * Local (in-process) broadcasts only; it is obtained from the application context in onCreate.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Built once in onCreate and reused by every registration in onResume.
     */
    private IntentFilter DeviceFilter;
    /**
     * The retry button starts hidden in the layout state set by the countdown; onFinish makes it
     * visible after a timeout.
     */
    @ViewInject(click = "OnCancelClick",id = R.id.ep_btn_conn_wifi_again)
    Button configBtn;
    @ViewInject(id = R.id.ep_round_progress_waitting)
    EPRoundProgressBar progressBar;
    @ViewInject(id = R.id.ep_img_conn_wifi_status)
    ImageView img_waitting;
    @ViewInject(id = R.id.ep_tx_conn_wifi_state)
    TextView tx_wifi_state;
    @ViewInject(click = "OnCancelClick",id = R.id.ep_tx_conn_wifi_help)
    TextView wifiTx;
    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    /**
     * Null when no countdown is running; stopCountDownTimer cancels it and clears it so a second
     * stop is harmless.
     */
    private CountDownTimer countDownTimer;
    private EPNotifyCommonDialog appleDialog;
    /**
     * Both dialogs are created lazily on the first matching broadcast and reused afterwards;
     * canceling either one finishes the activity.
     */
    private EPDeviceHasBindedDialog bindedDialog;
    private EPDeviceHasBindedDialog unknowDialog;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume; broadcasts sent while paused are not received.
        localBroadcastManager.unregisterReceiver(deviceReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_connect_wifi_waitting);
        getIntent().getStringExtra("devType");
        EPNavHelpUtils.initState(EPConWiWattingActivity.this);
        tx_middle_title.setText(R.string.ep_tx_device_add);
        btn_cancel.setVisibility(View.GONE);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // onCreate then starts the 90-second countdown that drives the progress bar until a result
        // or timeout.
        DeviceFilter = new IntentFilter();
        DeviceFilter.addAction("get_device_nums");
        DeviceFilter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        DeviceFilter.addAction("EP_MESSAGE_DEVICE_HAS_BINDED");
        DeviceFilter.addAction("EP_MESSAGE_DEVICE_UNKNOWN");
        // 开启倒计时，
        startCountDownTime(90);
    }

    // 启动一个广播用来，监听设备添加后的状态
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if("EP_MESSAGE_DEVICE_STATE_CHANGE".equals(intent.getAction())) {
                // Stopped first so onFinish cannot switch to the failure view after a result has
                // arrived.
                stopCountDownTimer();
                final int state_code = intent.getIntExtra("state",-3); // 0 表示成功，1、2、-3 直接结束
                // A missing "state" extra defaults to -3 and so closes the screen like codes 1 and
                // 2.
                if (state_code == 1 || state_code == 2 || state_code == -3) {
                    finish();
                    return;
                }
                // Any other non-zero code, e.g. 5, is treated as failure: no progress update, and
                // the screen closes after the delay.
                final boolean isSuccess = state_code == 0;
                if (isSuccess && !EPConWiWattingActivity.this.isFinishing()) {
                    progressBar.setProgress(100);
                }

                // The 500 ms delay lets the bar show 100 before the naming screen opens or the
                // activity closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            // The device id comes from the "uuid" extra of the same broadcast and
                            // is passed on to the naming screen.
                            String deviceId = intent.getStringExtra("uuid");
                            //进入设备命名界面
                            EPNamedCUActivity.intentTo(EPConWiWattingActivity.this, deviceId, 0);
                        } else {
                            finish();
                        }
                    }
                }, 500);
            }else if(intent.getAction().equals("EP_MESSAGE_DEVICE_HAS_BINDED")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bindedDialog == null) {
                            bindedDialog = new EPDeviceHasBindedDialog(EPConWiWattingActivity.this, 0);
                            bindedDialog.setConfirmClickListener(EPConWiWattingActivity.this);
                            bindedDialog.setCanceledOnTouchOutside(false);
                            // Canceling the dialog (back key) ends the whole waiting flow rather
                            // than just hiding the dialog.
                            bindedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // dialog 消失的时候链接结束
                                    finish();
                                }
                            });
                        }
                        bindedDialog.show();
                    }
                });
            }else if(intent.getAction().equals("EP_MESSAGE_DEVICE_UNKNOWN")){
                // Uses the same dialog type and confirm handler as the bound case, so confirming
                // also leads to device selection.
                if(unknowDialog == null){
                    unknowDialog = new EPDeviceHasBindedDialog(EPConWiWattingActivity.this, 0);
                    unknowDialog.setConfirmClickListener(EPConWiWattingActivity.this);
                    unknowDialog.setCanceledOnTouchOutside(false);
                    unknowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // dialog 消失的时候链接结束
                            finish();
                        }
                    });
                }
                unknowDialog.show();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, matching the unregister in onPause.
        localBroadcastManager.registerReceiver(deviceReceiver, DeviceFilter);
    }

    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void OnCancelClick(View view){
        switch (view.getId()){
            case R.id.ep_btn_conn_wifi_again:
                Intent intent = new Intent(EPConWiWattingActivity.this,EPConWiInputSerialActivity.class);
                // CLEAR_TOP returns to an existing input screen in the task, removing this one
                // above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.ep_tx_conn_wifi_help: // 跳转到帮助界面
                Intent intent_help = new Intent(EPConWiWattingActivity.this, EPActivityHelpContent.class);
                // The help screen receives the question type as the enum constant's name string.
                intent_help.putExtra("questType", EPConstantValue.QuestType.PANOC_WIFI_ERROR.name());
                startActivity(intent_help);
                break;
            case R.id.ep_lr_qr_left:
                if(EPNoFastClickUtils.isFastClick()){
                    return;
                }
                if (appleDialog == null) {
                    // Asks for confirmation before leaving, since leaving abandons the wait; the
                    // first button quits and the second only closes the dialog.
                    appleDialog = new EPNotifyCommonDialog(EPConWiWattingActivity.this,R.string.ep_tx_qr_waitting_message ,  R.string.quit, R.string.cancel, R.color.red, R.color.ep_color_common_first);
                    appleDialog.setCanceledOnTouchOutside(false);
                    appleDialog.setCancelable(false);
                    appleDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                        @Override
                        public void doFirst() {
                            if (appleDialog != null) {
                                if (appleDialog.isShowing()) {
                                    appleDialog.dismiss();
                                }
                            }
                            // Finishes even if the dialog was already hidden, so quitting always
                            // leaves the screen.
                            finish();
                        }

                        @Override
                        public void doSecond() {
                            if (appleDialog != null) {
                                if (appleDialog.isShowing()) {
                                    appleDialog.dismiss();
                                }
                            }
                        }
                    });
                }
                appleDialog.show();
                break;
            case R.id.ep_lr_qr_right: // 跳过
                finish();
                break;

            default:
                break;
        }
    }

    private void stopCountDownTimer(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startCountDownTime(long second) {
        // Total length is 1000 ms per second with one tick per second. With 90 s, a tick at 60000
        // ms remaining sets progress to 90 - 60 = 30.
        countDownTimer = new CountDownTimer(1000 * second, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final long ms = millisUntilFinished;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!EPConWiWattingActivity.this.isFinishing()){
                            // The check avoids touching views once the activity is closing.
                            progressBar.setProgress(90 - (int)ms / 1000);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached only if no state-change broadcast stopped the timer within the
                        // time limit.
                        progressBar.switchFailedView();
                        img_waitting.setImageResource(R.drawable.ep_wifi_connect_fail_bg);
                        tx_wifi_state.setText(R.string.ep_tx_register_failed);
                        configBtn.setVisibility(View.VISIBLE);
                        wifiTx.setVisibility(View.VISIBLE);
                    }
                });

            }
        };
        countDownTimer.start();
    }

    @Override
    public void onConfirmClick() {
        if(bindedDialog != null){
            bindedDialog.dismiss();
        }
        Intent intent = new Intent(EPConWiWattingActivity.this, EPChooseDeviceActivity.class);
        // CLEAR_TOP returns to the existing device-selection screen, removing the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
