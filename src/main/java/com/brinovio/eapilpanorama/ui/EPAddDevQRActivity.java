/*
 * Shows a device-pairing QR code and waits for the device to report back, then sends the user to
 * the next setup screen. Callers go through intentTo, which stores the bitmap in a static field
 * that onResume puts into the image view. While the activity is in the foreground, a local
 * broadcast receiver listens for three device messages. Already-bound and unsupported-model
 * messages open a dialog whose confirm button leads to the device chooser. A state change with
 * state 0 leads to the naming screen. The notice checkbox restyles the next button and decides
 * whether it starts the Wi-Fi waiting screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPChangeLightHelper;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceHasBindedDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPAddDevQRActivity extends BrinovioActivity implements EPDeviceHasBindedDialog.ConfirmClickListener{
    @ViewInject(id = R.id.ep_img_scan_code)
    ImageView img_qr_code;
    /**
     * Static, so it is shared by every instance: whichever call to newIntent ran last decides the
     * bitmap that any instance shows on its next onResume.
     */
    private static Bitmap QRMap;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;

    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;
    @ViewInject(click = "OnQRClick", id = R.id.ep_btn_qr_next)
    Button btn_qr_waiting;
    @ViewInject(click = "OnQRClick", id = R.id.ep_chk_notice)
    CheckBox chk_notice;
    @ViewInject(click = "OnQRClick", id = R.id.ep_not_notice)
    TextView tx_not_notice;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private EPDeviceHasBindedDialog bindedDialog;
    private EPDeviceHasBindedDialog knowDialog;

    /**
     * Gets only the three actions added to intentFilter in onCreate, and only between onResume and
     * onPause, so broadcasts sent while the activity is paused are not delivered here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EP_MESSAGE_DEVICE_HAS_BINDED")) { //设备已经绑定
                // Each dialog branch posts its work to the UI thread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built once and reused, so repeated already-bound broadcasts show the
                        // same dialog again instead of stacking new ones.
                        if (bindedDialog == null) {
                            bindedDialog = new EPDeviceHasBindedDialog(EPAddDevQRActivity.this, 0);
                            // Outside taps do nothing; only the back key cancels, and the cancel
                            // listener below then closes this screen.
                            bindedDialog.setCanceledOnTouchOutside(false);
                            bindedDialog.setConfirmClickListener(EPAddDevQRActivity.this);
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
            }
            if (intent.getAction().equals("EP_MESSAGE_DEVICE_UNKNOWN")) { //设备型号不支持
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (knowDialog == null) {
                            // Same setup as the already-bound dialog but built with type 1, so
                            // confirming it also goes through onConfirmClick to the device
                            // chooser.
                            knowDialog = new EPDeviceHasBindedDialog(EPAddDevQRActivity.this, 1);
                            knowDialog.setCanceledOnTouchOutside(false);
                            knowDialog.setConfirmClickListener(EPAddDevQRActivity.this);
                            knowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            });

                        }
                        knowDialog.show();
                    }
                });
            }
            if (intent.getAction().equals("EP_MESSAGE_DEVICE_STATE_CHANGE")) {
                // If the broadcast has no "state" extra the value is -3, so the result is treated
                // as not OK and nothing happens.
                int status = intent.getIntExtra("state", -3);
                boolean isOk = (status == 0);
                if (isOk) {
                    String uuid = intent.getStringExtra("uuid");
                    // Passes the device uuid from the same broadcast together with the fixed mode
                    // 0; this screen stays on the back stack.
                    EPNamedCUActivity.intentTo(EPAddDevQRActivity.this, uuid, 0);
                }
            }
        }
    };
    /**
     * Only "devType" goes into the Intent; the bitmap goes into the static field before the
     * activity starts, so it must be set here and not after startActivity.
     */
    private static Intent newIntent(Context context,Bitmap bitmap,String type){
        Intent intent = new Intent(context,EPAddDevQRActivity.class);
        intent.putExtra("devType", type);
        QRMap = bitmap;
        return intent;
    }

    public static void intentTo(Context activity, Bitmap bitmap,String type){
        activity.startActivity(newIntent(activity,bitmap,type));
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
        // Undoes the registration made in onResume; the two calls must stay paired in these two
        // callbacks or the receiver is either unregistered twice or left registered.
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
        this.setContentView(R.layout.ep_activity_qr_scan);
        EPNavHelpUtils.initState(this);
        // The filter is built once here and used again by every onResume registration.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("EP_MESSAGE_DEVICE_HAS_BINDED");
        intentFilter.addAction("EP_MESSAGE_DEVICE_UNKNOWN");
        intentFilter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        tx_middle_title.setText(R.string.ep_tx_device_add);
        // Back and cancel both call OnCancelClick; only the back area stays visible.
        btn_cancel.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        //在onResume中设置屏幕亮度
        EPChangeLightHelper.setBrightness(this, 255);
        // Reads the shared static bitmap on every resume, so a newer intentTo call from elsewhere
        // changes what this screen shows.
        img_qr_code.setImageBitmap(QRMap);
    }
    public void onCreate(Bundle savedInstanceState, PersistableBundle outPersistableState) {

        super.onCreate(savedInstanceState, outPersistableState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    public void OnCancelClick(View view){
        finish();
    }
    public void OnQRClick(View view){
        int id=view.getId();
        switch (id){
            case R.id.ep_chk_notice:
                // The next button stays clickable either way; only its background and text colour
                // follow the checkbox, and the actual gate is the check in the ep_btn_qr_next
                // case.
                if(chk_notice.isChecked()){
                    btn_qr_waiting.setBackground(getResources().getDrawable(
                            R.drawable.shape_ep_connect_normal));
                    btn_qr_waiting.setTextColor(getResources().getColor(R.color.ep_theme_color));
                }else {
                    btn_qr_waiting.setBackground(getResources().getDrawable(
                            R.drawable.shape_ep_connect_disabled));
                    btn_qr_waiting.setTextColor(getResources().getColor(R.color.ep_small_text_color));
                }
                break;
            case R.id.ep_not_notice:
                //跳转到帮助页面
                Intent intent=new Intent(this, EPActivityHelpContent.class);
                // The help screen receives the enum constant's name as a string under "questType".
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_ADD_QR_VOICE.name());
                startActivity(intent);
                break;
            case R.id.ep_btn_qr_next:
                // Taps while the notice is unchecked are ignored silently, with no message to the
                // user.
                if(!chk_notice.isChecked())
                    return;
                Intent intent1=new Intent(this, EPConWiWattingActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            // If request is cancelled, the result arrays are empty.
            for (int a : grantResults) {
            }
        }
    }
    @Override
    public void onConfirmClick() {
        if (bindedDialog != null) {
            bindedDialog.dismiss();
        }
        Intent intent =  new Intent(this, EPChooseDeviceActivity.class);
        // With CLEAR_TOP, if the chooser is already in the back stack, the activities above it are
        // cleared and that instance is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
