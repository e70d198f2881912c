/*
 * Waits for a device to join Wi-Fi and finish binding, showing a wave animation and a 90-second
 * countdown. Progress arrives as local broadcasts; the receiver is registered in onResume and
 * removed in onPause, so broadcasts sent while the screen is paused are not handled. A
 * state-change broadcast stops the countdown, and then either opens the naming screen on success
 * or reports failure and finishes. If the countdown runs out first, the screen switches to a
 * failure state with a retry button and a help link. Already-bound and unknown-device broadcasts
 * show a dialog whose confirm returns to EPChooseDeviceActivity.
 */
package org.brinovio.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.player.utility.EPConstantValue;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.animation.EPCircleWaveView;
import org.brinovio.player.utility.dialog.EPDeviceHasBindedDialog;
import org.brinovio.player.utility.dialog.EPNotifyCommonDialog;
import org.brinovio.player.utility.utils.EPNavHelpUtils;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

public class EPConWiWattingActivity extends BrinovioActivity implements EPDeviceHasBindedDialog.ConfirmClickListener {

    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;

    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;

    @ViewInject(id = R.id.ep_view_wifi_wave_circle)
    EPCircleWaveView circleWaveView;

    @ViewInject(click= "OnCancelClick",id = R.id.ep_btn_conn_wifi_again)
    Button configBtn;

    @ViewInject(id = R.id.ep_tx_conn_wifi_state)
    TextView tx_wifi_state;

    @ViewInject(click= "OnCancelClick",id = R.id.ep_tx_conn_wifi_help)
    TextView wifiTx;

    @ViewInject(id = R.id.ep_img_conn_wifi_status)
    ImageView img_waitting;

    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;

    @ViewInject(id = R.id.ep_img_camera)
    private ImageView img_type;

    /**
     * Exit confirmation shown by the back button, created on first use and dismissed in onDestroy.
     */
    private EPNotifyCommonDialog appleDialog;

    /**
     * Started once in onCreate and set back to null by stopCountDownTimer, so a null value means
     * no countdown is running.
     */
    private CountDownTimer countDownTimer;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Built in onCreate; onResume registers the receiver with it, so it must exist before the
     * first resume.
     */
    private IntentFilter DeviceFilter;

    /**
     * Dialog for the already-bound broadcast, created once and reused; its confirm button calls
     * onConfirmClick on this activity.
     */
    private EPDeviceHasBindedDialog bindedDialog;

    /**
     * Separate dialog of the same type for the unknown-device broadcast, set up the same way as
     * bindedDialog.
     */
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

        //移除动画
        circleWaveView.stop();

        // Pairs with the registration in onResume; the animation is stopped here and restarted
        // there for the same reason.
        localBroadcastManager.unregisterReceiver(deviceReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(null != appleDialog && appleDialog.isShowing()){
            appleDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_connect_wifi_waitting);

        EPNavHelpUtils.initState(this);

        //初始化动画
        String device_type = getIntent().getStringExtra("device_type");
        // Picks the device picture for "pano c" or "pano c2"; any other value keeps the image set
        // by the layout.
        if(device_type.equals("pano c")) {
            img_type.setBackgroundResource(R.drawable.brinovio_pano_help);
        } else if(device_type.equals("pano c2")) {
            img_type.setBackgroundResource(R.drawable.ep_c2_img);
        }
        circleWaveView.setWaveColor(getResources().getColor(R.color.ep_theme_color));
        circleWaveView.setMaxRadius(100);
        circleWaveView.setWaveInterval(100);
        circleWaveView.setCenterAlign(true);

        tx_middle_title.setText(R.string.ep_tx_device_add);

        btn_cancel.setVisibility(View.GONE);
        //注册广播
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        DeviceFilter = new IntentFilter();

        // Registers the four actions; onReceive handles the state-change, already-bound and
        // unknown-device actions.
        DeviceFilter.addAction("get_device_nums");

        DeviceFilter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");

        DeviceFilter.addAction("EP_MESSAGE_DEVICE_HAS_BINDED");

        DeviceFilter.addAction("EP_MESSAGE_DEVICE_UNKNOWN");

        // 90 seconds gives a 90000 ms timer ticking once per second.
        startCountDownTime(90);

    }

    @Override
    public void onResume() {
        super.onResume();

        circleWaveView.start();

        localBroadcastManager.registerReceiver(deviceReceiver, DeviceFilter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EP_MESSAGE_DEVICE_STATE_CHANGE".equals(intent.getAction())) {
                //设备状态改变
                stopCountDownTimer();
                // A missing "state" extra yields the default -3, handled like codes 1 and 2. Only
                // 0 counts as success, e.g. code 5 falls to the else branch, shows the failure
                // toast and finishes.
                int code = intent.getIntExtra("state", -3);
                if (code == 1 ||
                        code == 2 ||
                        code == -3) {
                    ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_bind_device_failed, Toast.LENGTH_SHORT, R.style.anim_view, false);
                    finish();
                } else {
                    boolean isBindSuccess = (code == 0);
                    if (isBindSuccess) {

                        final String uuid = intent.getStringExtra("uuid");

                        // Opens the naming screen with the device uuid; unlike the failure paths,
                        // this screen is not finished here.
                        EPNamedCUActivity.intentTo(EPConWiWattingActivity.this,uuid,0);

                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_bind_device_success, Toast.LENGTH_SHORT, R.style.anim_view, true);
                    } else {
                        ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_bind_device_failed, Toast.LENGTH_SHORT, R.style.anim_view, false);
                        finish();
                    }
                }
            }else if(intent.getAction().equals("EP_MESSAGE_DEVICE_HAS_BINDED")){

                // The dialog is built and shown from a Runnable posted to the UI thread; the
                // unknown-device branch below does the same work inline.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Created only on the first broadcast; outside touches do not close it,
                        // but a cancel such as the back key finishes this screen.
                        if(null == bindedDialog){
                            bindedDialog = new EPDeviceHasBindedDialog(EPConWiWattingActivity.this,0);

                            bindedDialog.setConfirmClickListener(EPConWiWattingActivity.this);

                            bindedDialog.setCanceledOnTouchOutside(false);

                            bindedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            });

                        }

                        bindedDialog.show();

                    }
                });

            }else if(intent.getAction().equals("EP_MESSAGE_DEVICE_UNKNOWN")){

                // Mirrors the already-bound branch with its own dialog instance, and shares the
                // same confirm and cancel behavior.
                if(null == unknowDialog){
                    unknowDialog = new EPDeviceHasBindedDialog(EPConWiWattingActivity.this,0);

                    unknowDialog.setConfirmClickListener(EPConWiWattingActivity.this);

                    unknowDialog.setCanceledOnTouchOutside(false);

                    unknowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });

                }

                unknowDialog.show();
            }
        }
    };

    /**
     * Handles retry, help and back, as named by the ViewInject click attributes.
     */
    public void OnCancelClick(View view){

        switch (view.getId()){

            case R.id.ep_btn_conn_wifi_again:

                Intent intent = new Intent(this, EPConWiInputSerialActivity.class);

                // The original device_type is forwarded so the input screen can build the QR code
                // for the same device again.
                intent.putExtra("device_type", getIntent().getStringExtra("device_type"));

                // With CLEAR_TOP, an input screen already in the task is brought forward and the
                // activities above it, including this one, are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

                break;

            case R.id.ep_tx_conn_wifi_help:

                //跳转到帮助
                Intent intent1 = new Intent(this, EPActivityHelpContent.class);

                // The help screen receives the enum constant's name as a string.
                intent1.putExtra("questType", EPConstantValue.QuestType.PANOC_WIFI_ERROR.name());

                startActivity(intent1);

                break;

            case R.id.ep_lr_qr_left:

                //等待设备进行
                if(!EPNoFastClickUtils.isFastClick()){
                    if(appleDialog == null){

                        // The first button (quit, red) dismisses the dialog and finishes; the
                        // second (cancel) only dismisses it, so waiting continues.
                        appleDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_qr_waitting_message, R.string.quit, R.string.cancel,
                                R.color.red,R.color.ep_color_common_first);

                        appleDialog.setCanceledOnTouchOutside(false);
                        appleDialog.setCancelable(false);

                        appleDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                            @Override
                            public void doFirst() {

                                if(null != appleDialog && appleDialog.isShowing()){
                                    appleDialog.dismiss();
                                }

                                finish();
                            }

                            @Override
                            public void doSecond() {

                                if(null != appleDialog && appleDialog.isShowing()){
                                    appleDialog.dismiss();
                                }

                            }
                        });
                    }
                    appleDialog.show();
                }
                break;
        }

    }

    /**
     * Safe to call more than once: after the first call the reference is null and nothing further
     * happens.
     */
    private void stopCountDownTimer(){

        if(null != countDownTimer){

            countDownTimer.cancel();

            countDownTimer = null;

        }

    }

    private void startCountDownTime(final long time) {

        // onTick receives the remaining milliseconds; dividing by 1000 truncates, e.g. 89500 ms
        // shows "(89s)".
        countDownTimer = new CountDownTimer(time*1000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {

               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {

                       String text = getResources().getString(R.string.ep_tx_wifi_connectting)+"("+millisUntilFinished / 1000+"s)";
                       tx_wifi_state.setText(text);
                   }
               });

            }

            @Override
            public void onFinish() {

               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {

                       // Timeout state: the failure image and text replace the progress display,
                       // and the retry button and help link become visible.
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

    /**
     *点击确定返回
     */
    @Override
    public void onConfirmClick() {

        // Both dialogs route their confirm here; bindedDialog is dismissed when it exists, then
        // CLEAR_TOP returns to an existing device chooser and this screen finishes.
        if(null != bindedDialog){
            bindedDialog.dismiss();
        }

        Intent intent = new Intent(this,EPChooseDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
