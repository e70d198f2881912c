/*
 * Collects the Wi-Fi network name and password a device should join and turns them into a QR code
 * image. On creation it asks for coarse location permission if it is missing. After permission is
 * granted, and on every resume while Wi-Fi is connected and location is on, it reads the current
 * SSID and fills in the password stored for it. The confirm button disables itself and hands
 * QRRunnable to the shared executor, which saves the pair, builds the bitmap off the UI thread,
 * then re-enables the button and opens EPAddDevQRActivity with the bitmap and device type.
 */
package com.brinovio.eapilpanorama.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.utils.EPPriorityExecutor;
import org.brinovio.master.utils.BrinovioQRCode;

public class EPConWiInputSerialActivity extends BrinovioActivity  implements View.OnClickListener{
    /**
     * The annotation binds the view by id and names OnCancelClick as its click handler; the same
     * method serves every view below that names it.
     */
    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;
    /**
     * No click method is named here; onCreate attaches this activity's onClick to the button
     * instead.
     */
    @ViewInject(id = R.id.ep_btn_wifi_ok)
    Button btn_generate_qr;
    @ViewInject(click = "OnCancelClick",id = R.id.ep_tx_change_wifi)
    TextView text_change;
    @ViewInject(click = "OnCancelClick",id = R.id.ep_tx_sound_wave)
    TextView txSoundWave;
    @ViewInject(id = R.id.ep_input_wifi_name)
    TextView tx_current_wifi;
    @ViewInject(id = R.id.ep_input_wifi_password)
    EPClearEditText edit_wifi_pwd;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    /**
     * Created once by showDialog and reused on later resumes, so repeated resumes do not stack new
     * dialogs; onDestroy dismisses it.
     */
    private EPNotifyCommonDialog appleDialog;
    /**
     * wifi_ssid is only assigned when location is enabled, so it can still be null when confirm is
     * pressed; wifi_password is read from the input field at that moment.
     */
    private String wifi_ssid,wifi_password;
    /**
     * Read from the "devtype" extra and passed on unchanged to the QR and sound-wave screens.
     */
    private String deviceInfoType; // 增加设备中类型
    private boolean hasPermission = false;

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
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_connect_wifi);
        EPNavHelpUtils.initState(EPConWiInputSerialActivity.this);
        // Only this button routes through onClick; the other clickable views use OnCancelClick.
        btn_generate_qr.setOnClickListener(this);
        btn_cancel.setVisibility(View.GONE);
        tx_middle_title.setText(R.string.ep_tx_device_add);
        // Null when the starting intent carries no such extra; it is forwarded as null in that
        // case.
        deviceInfoType = getIntent().getStringExtra("devtype");
        // The request code given here must equal the one checked in onRequestPermissionsResult, or
        // the result is ignored.
        hasPermission = EPUtilsClass.isWifiPermissionGranted(EPConWiInputSerialActivity.this);
        if(!hasPermission){
            String[] permiss = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(EPConWiInputSerialActivity.this,permiss,9527);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9527) {
            // Only the first result is checked because only one permission is requested; an empty
            // or denied result closes the screen.
            if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if (EPUtilsClass.isLocationEnabled(EPConWiInputSerialActivity.this)) {
                    wifi_ssid = EPUtilsClass.getConnectWifiSsid(EPConWiInputSerialActivity.this);
                    tx_current_wifi.setText(wifi_ssid);
                    String pwd = EPUtilsClass.getWifiStorage(wifi_ssid);
                    edit_wifi_pwd.setText(pwd);
                } else {
                    showLocationDialog();
                }
            }else{
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a Wi-Fi connection the SSID lookup is skipped entirely, so the field keeps its
        // previous text and the confirm path may see a null SSID.
        if(!EPCommonMethod.isWifiConnected(EPConWiInputSerialActivity.this)){
            showDialog();
            return;
        }
        if (EPUtilsClass.isLocationEnabled(EPConWiInputSerialActivity.this)) {
            wifi_ssid = EPUtilsClass.getConnectWifiSsid(EPConWiInputSerialActivity.this);
            tx_current_wifi.setText(wifi_ssid);
            String pwd = EPUtilsClass.getWifiStorage(wifi_ssid);
            edit_wifi_pwd.setText(pwd);
        } else {
            showLocationDialog();
        }
    }

    private void showLocationDialog() {
        // Built fresh on each call, so every resume with location off shows a new dialog; it
        // cannot be dismissed by touch or back, only by its buttons.
        final EPNotifyCommonDialog dialog = new EPNotifyCommonDialog(EPConWiInputSerialActivity.this, R.string.ep_tx_location, R.string.ep_know, -1, R.color.ep_color_common_first, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
            @Override
            public void doFirst() {
                if (dialog != null && dialog.isShowing()) {
                    // Sends the user to system location settings; on returning, onResume runs
                    // again and re-reads the SSID if location is now on.
                    Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(locationIntent);
                    dialog.dismiss();
                }
            }

            @Override
            public void doSecond() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    private void showDialog() {
        if (appleDialog == null) {
            appleDialog = new EPNotifyCommonDialog(EPConWiInputSerialActivity.this,R.string.ep_tx_wifi_connect ,  R.string.ep_know, -1, R.color.ep_color_common_first, 0);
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
    }

    /**
     * Tries Wi-Fi settings first and falls back to general settings, starting only the first
     * intent that some activity can handle; if neither resolves, nothing happens.
     */
    private void goToWifiSet(){
        Intent[] intents = {
                new Intent(Settings.ACTION_WIFI_SETTINGS),
                new Intent(Settings.ACTION_SETTINGS),
        };
        for (Intent intent: intents) {
            if (intent.resolveActivity(getPackageManager()) != null){
                startActivityForResult(intent, 100);
                break;
            }
        }
    }

    private void dismissDialog() {
        if (appleDialog != null) {
            if (appleDialog.isShowing()) {
                appleDialog.dismiss();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Click handler named in the view annotations; dispatches on the clicked view's id.
     */
    public void OnCancelClick(View view){
        int id = view.getId();
        switch (id){
            case R.id.ep_tx_sound_wave: // 声波设置
                // Repeated taps within the fast-click window are ignored so the sound-wave screen
                // is not opened twice.
                if(EPNoFastClickUtils.isFastClick()){
                    return;
                }
                Intent intent = new Intent(EPConWiInputSerialActivity.this,EPActivityAddDevSound.class);
                intent.putExtra("devType",deviceInfoType);
                startActivity(intent);
                break;
            case R.id.ep_lr_qr_left:
                finish();
                break;
            case R.id.ep_tx_change_wifi:
                goToWifiSet();
                break;
            default:
                break;
        }
    }


    private Bitmap generateQRMap(){
        // Runs on the executor thread: the SSID and password are saved before the QR bitmap is
        // built from them and the token.
        EPUtilsClass.setWifiStorage(wifi_ssid,wifi_password);
        return BrinovioQRCode.generateQRCode(EPConWiInputSerialActivity.this,wifi_ssid,wifi_password,EPUtilsClass.getToken());
    }

    private class QRRunnable implements Runnable {
        @Override
        public void run() {
            final Bitmap bitmap = generateQRMap();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-enabled even when bitmap generation returned null, so the user can try
                    // again.
                    btn_generate_qr.setClickable(true);
                    if(bitmap != null){
                        EPAddDevQRActivity.intentTo(EPConWiInputSerialActivity.this,bitmap,deviceInfoType);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ep_btn_wifi_ok){
            // Drops rapid repeat taps before any state changes.
            if(EPNoFastClickUtils.isFastClick()){
                return;
            }
            //最终填入password
            wifi_password = edit_wifi_pwd.getText().toString().trim();
            // An empty password is allowed, but a missing SSID stops here with a toast and no QR
            // work.
            if(wifi_ssid == null || wifi_ssid.isEmpty()){
                ShowToast.makeTextAnim(EPConWiInputSerialActivity.this, R.string.ep_tx_wifi_input_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                return;
            }
            // Disabled until QRRunnable's UI-thread callback, which prevents queuing a second
            // generation job.
            btn_generate_qr.setClickable(false);
            //开始执行
            EPApplication.getInstance().getExecutor().execute(
                    new EPPriorityExecutor.EPPriorityRunnable(
                            EPPriorityExecutor.EPRunnablePriority.HIGH,
                            new QRRunnable()
                    )
            );
        }
    }
}
