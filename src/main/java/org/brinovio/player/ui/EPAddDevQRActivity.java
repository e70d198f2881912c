/*
 * Shows a QR code bitmap supplied by the caller, raises screen brightness so a device can scan it,
 * and then waits for local broadcasts that report how the binding went. The static launcher stores
 * the bitmap and device type in static fields before starting the activity, and onCreate and
 * onResume read them back. The broadcast receiver is registered in onResume and unregistered in
 * onPause, so binding events reach the screen only while it is in front. The next step needs the
 * notice checkbox to be ticked. Binding outcomes either open a reusable dialog or, on state 0,
 * open the naming screen.
 */
package org.brinovio.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.player.utility.EPChangeLightHelper;
import org.brinovio.player.utility.EPConstantValue;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.EPDeviceHasBindedDialog;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

/**
 * 设备二维码扫描界面
 */
public class EPAddDevQRActivity extends BrinovioActivity implements EPDeviceHasBindedDialog.ConfirmClickListener {

    /**
     * The left button and the hidden right button both route to OnCancelClick, which only finishes
     * the activity.
     */
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;

    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;

    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;

    /**
     * Clicks go to OnQRClick, where the button looks enabled or disabled according to chk_notice.
     */
    @ViewInject(click = "OnQRClick", id = R.id.ep_btn_qr_next)
    Button btn_qr_waiting;

    @ViewInject(id = R.id.ep_img_scan_code)
    ImageView img_qr_code;

    @ViewInject(click = "OnQRClick", id = R.id.ep_not_notice)
    TextView tx_not_notice;

    @ViewInject(click = "OnQRClick", id = R.id.ep_chk_notice)
    CheckBox chk_notice;

    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;

    /**
     * Static, so the value is shared by every instance and outlives the activity within the
     * process. A later intentTo call replaces the bitmap shown by any live instance on its next
     * onResume.
     */
    private static Bitmap QRMap;
    private static String type;
    private EPDeviceHasBindedDialog bindedDialog;
    private EPDeviceHasBindedDialog knowDialog;

    /**
     * The bitmap is stored statically rather than put in the Intent. The type goes both into the
     * extra and into the static field.
     */
    private static Intent newIntent(Context context, Bitmap bitmap, String device_type) {
        Intent intent = new Intent(context, EPAddDevQRActivity.class);
        intent.putExtra("device_type", device_type);
        QRMap = bitmap;
        type = device_type;
        return intent;
    }

    public static void intentTo(Context context, Bitmap bitmap, String device_type) {
        context.startActivity(newIntent(context, bitmap, device_type));
    }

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
        localBroadcastManager.unregisterReceiver(receiver);
        super.onPause();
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
        // Statics start as null in a new process, so the extra restores the type. QRMap has no
        // Intent copy to fall back on.
        if (type == null) {
            type = getIntent().getStringExtra("device_type");
        }
        EPNavHelpUtils.initState(this);
        // The filter is built once here, but registering it is left to onResume so that it pairs
        // with the unregister in onPause.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("EP_MESSAGE_DEVICE_HAS_BINDED");
        intentFilter.addAction("EP_MESSAGE_DEVICE_UNKNOWN");
        intentFilter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        setContentView(R.layout.ep_activity_qr_scan);
        tx_middle_title.setText(R.string.ep_tx_device_add);
        // Only the left button stays visible for cancelling.
        btn_cancel.setVisibility(View.GONE);//取消按钮隐藏
    }

    @Override
    public void onResume() {
        super.onResume();
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        // 调高屏幕亮度以便设备扫描二维码
        EPChangeLightHelper.setBrightness(this, 255);
        // The image is set again on every resume, so a replaced static bitmap shows up after
        // returning to the screen.
        img_qr_code.setImageBitmap(QRMap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 取消设备添加
     *
     * @param view
     */
    public void OnCancelClick(View view) {
        finish();
    }


    /**
     * 处理下一步按钮、帮助说明和提示勾选框的点击
     *
     * @param view
     */
    public void OnQRClick(View view) {
        // Three views share this handler and are told apart by id.
        switch (view.getId()) {
            case R.id.ep_btn_qr_next:
                // With the box unticked the button does nothing and gives no message. Its greyed
                // look comes from the ep_chk_notice branch.
                if (!chk_notice.isChecked()) {
                    return;
                }
                //跳转等待连接界面
                Intent intent = new Intent(this, EPConWiWattingActivity.class);
                String device_type1 = getIntent().getStringExtra("device_type");
                // The static type is forwarded, not the Intent extra read on the line above.
                intent.putExtra("device_type", type);
                startActivity(intent);
                break;
            case R.id.ep_not_notice:
                //跳转帮助内容界面
                Intent intent3 = new Intent(this, EPActivityHelpContent.class);
                // The help screen is chosen by the enum constant's name passed as a string.
                intent3.putExtra("questType", EPConstantValue.QuestType.PANOC_ADD_QR_VOICE.name());
                startActivity(intent3);
                break;
            case R.id.ep_chk_notice:
                // The button's drawable and text colour follow the box, so enabled and disabled
                // look different. The gating itself happens in the ep_btn_qr_next branch.
                if (chk_notice.isChecked()) {
                    btn_qr_waiting.setBackground(getResources().getDrawable(R.drawable.ep_connect_btn_normal));
                    btn_qr_waiting.setTextColor(getResources().getColor(R.color.ep_theme_color));
                } else {
                    btn_qr_waiting.setBackground(getResources().getDrawable(R.drawable.ep_connect_btn_disabled));
                    btn_qr_waiting.setTextColor(getResources().getColor(R.color.ep_small_text_color));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Handles the three actions registered in onCreate. Each action matches only one of the
     * independent if blocks.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EP_MESSAGE_DEVICE_HAS_BINDED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Created lazily once and reused, so repeated broadcasts show the same
                        // dialog again instead of stacking new ones.
                        if (bindedDialog == null) {
                            // The two dialogs differ only in this constructor argument, 0 here and
                            // 1 for knowDialog.
                            bindedDialog = new EPDeviceHasBindedDialog(EPAddDevQRActivity.this, 0);
                            // With outside touches ignored, the dialog closes only through
                            // confirm, which goes to onConfirmClick, or through cancel, which
                            // finishes this screen.
                            bindedDialog.setCanceledOnTouchOutside(false);
                            bindedDialog.setConfirmClickListener(EPAddDevQRActivity.this);
                            bindedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    //关闭当前界面
                                    EPAddDevQRActivity.this.finish();
                                }
                            });
                        }
                        bindedDialog.show();
                    }
                });
            }
            if (intent.getAction().equals("EP_MESSAGE_DEVICE_UNKNOWN")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //未知错误，请重新尝试，退出该页面
                        if (knowDialog == null) {
                            knowDialog = new EPDeviceHasBindedDialog(EPAddDevQRActivity.this, 1);
                            knowDialog.setCanceledOnTouchOutside(false);
                            knowDialog.setConfirmClickListener(EPAddDevQRActivity.this);
                            knowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    //关闭当前界面
                                    EPAddDevQRActivity.this.finish();
                                }
                            });
                        }
                        knowDialog.show();
                    }
                });
            }
            if (intent.getAction().equals("EP_MESSAGE_DEVICE_STATE_CHANGE")) {
                // A missing extra defaults to -3, so it counts as not connected. Only state 0
                // acts, and every other state is ignored.
                int state = intent.getIntExtra("state", -3);
                boolean connected = (state == 0);
                if (connected) {
                    //跳转到设备名称修改界面
                    String uuid = intent.getStringExtra("uuid");
                    // This screen is not finished here and stays under the naming screen on the
                    // back stack.
                    EPNamedCUActivity.intentTo(EPAddDevQRActivity.this, uuid, 0);
                    ShowToast.makeTextAnim(EPAddDevQRActivity.this, R.string.ep_tx_bind_device_success, 2000, R.style.anim_view, true);
                }
            }
        }
    };

    /**
     * Both dialogs use this listener. It dismisses bindedDialog when it exists and returns to
     * device type selection.
     */
    @Override
    public void onConfirmClick() {
        if (bindedDialog != null) {
            bindedDialog.dismiss();
        }
        //跳入设备类型选择界面
        Intent intent = new Intent(this, EPChooseDeviceActivity.class);
        // If EPChooseDeviceActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
        // activities above it, which drops the add-device screens stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        EPAddDevQRActivity.this.finish();

    }
}
