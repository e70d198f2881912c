/*
 * Lets the user confirm the current Wi-Fi network and its password, then builds a QR code from
 * them and opens the screen that shows it. Each time the screen resumes, the connection is read
 * again: with no Wi-Fi a notice dialog appears, otherwise the SSID is shown and any saved password
 * for it is filled in. Confirming validates the fields, disables the button and queues QRRunnable
 * on the application executor. The worker saves the password for the SSID and generates the
 * bitmap. It then returns to the UI thread to re-enable the button and either report failure or
 * open EPAddDevQRActivity with the bitmap and device_type.
 */
package org.brinovio.player.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.utils.EPPriorityExecutor;
import org.brinovio.master.utils.BrinovioQRCode;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.EPNotifyCommonDialog;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

public class EPConWiInputSerialActivity extends BrinovioActivity implements View.OnClickListener {

    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;

    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;

    @ViewInject(id = R.id.ep_btn_wifi_ok)
    Button btn_generate_qr;

    @ViewInject(click = "OnCancelClick",id = R.id.ep_tx_change_wifi)
    TextView text_change;

    @ViewInject(id = R.id.ep_input_wifi_password)
    EPClearEditText edit_wifi_pwd;

    @ViewInject(id = R.id.ep_input_wifi_name)
    TextView tx_current_wifi;

    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;

    /**
     * Set in onResume with its surrounding quotes removed; it stays null if Wi-Fi was never
     * connected while this screen resumed, and onClick rejects that case.
     */
    private String wifi_ssid;
    /**
     * Captured, trimmed, in onClick before the task is queued, and read later on the executor
     * thread by generateQRMap.
     */
    private String wifi_password;
    /**
     * Created on the first resume without Wi-Fi and reused on later ones; dismissed in onDestroy.
     */
    private EPNotifyCommonDialog appleDialog;

    /**
     * Taken from the launching intent, passed into the QR payload and forwarded to the QR screen;
     * it is null if the extra was not supplied.
     */
    private String device_type;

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
        // Dismissed before super.onDestroy so a dialog still showing is not left attached to the
        // finishing window.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_connect_wifi);

        EPNavHelpUtils.initState(this);

        btn_generate_qr.setOnClickListener(this);
        // Only the left button stays visible; OnCancelClick has no case for the right button's id.
        btn_cancel.setVisibility(View.GONE);
        tx_middle_title.setText(R.string.ep_tx_device_add);

        device_type = getIntent().getStringExtra("device_type");

    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs when the user comes back from the settings screen opened by
        // goToWifiSet, so a network chosen there is picked up here.
        if(!EPCommonMethod.isWifiConnected(this)){

            showDialog();

        }else{

            wifi_ssid = getConnectWifiSsid();

            // WifiInfo.getSSID can return the name wrapped in double quotes, e.g. "\"Home\""
            // becomes "Home\"" and then "Home"; the trailing quote is removed, and trim applied,
            // only when a leading quote was found.
            if(wifi_ssid.startsWith("\"")){
                wifi_ssid = wifi_ssid.substring(1);
                if(wifi_ssid.endsWith("\"")){
                    wifi_ssid = wifi_ssid.substring(0,wifi_ssid.length()-1).trim();
                }
            }
            tx_current_wifi.setText(wifi_ssid);
            // Looks up the password saved by generateQRMap for this SSID; an empty result leaves
            // whatever is already in the field.
            String pwds = EPUtilsClass.getWifiStorage(wifi_ssid);
            if(!pwds.isEmpty()){
                edit_wifi_pwd.setText(pwds);
            }
        }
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
     * Click handler named by the ViewInject annotations: the change-Wi-Fi text opens settings and
     * the left button closes the screen.
     */
    public void OnCancelClick(View view){

        switch (view.getId()){

            case R.id.ep_tx_change_wifi:

                goToWifiSet();

                break;

            case R.id.ep_lr_qr_left:

                finish();

                break;
        }

    }

    /** 获取当前的WIFI连接信息*/
    private String getConnectWifiSsid(){

        // Looked up through the application context so the service is not tied to this activity's
        // context.
        WifiManager wifiManager =  (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getSSID();
    }

    private Bitmap generateQRMap(){
        // The pair is stored before generation, so it is saved even when generateQRCode returns
        // null; the next onResume for the same SSID prefills it.
        EPUtilsClass.setWifiStorage(wifi_ssid,wifi_password);
        return BrinovioQRCode.generateQRCode(this, wifi_ssid, wifi_password, EPUtilsClass.getToken(), device_type);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.ep_btn_wifi_ok:

                // Disabled so repeated taps cannot queue several tasks; it is re-enabled right
                // away on invalid input, otherwise in QRRunnable's UI-thread callback.
                btn_generate_qr.setClickable(false);

                wifi_password = edit_wifi_pwd.getText().toString().trim();

                // An input made only of spaces trims to empty and is rejected, e.g. "   " fails
                // the check just as a blank field does.
                if(null == wifi_ssid || wifi_ssid.isEmpty() || null == wifi_password || wifi_password.isEmpty()){
                    ShowToast.makeTextAnim(this, R.string.ep_tx_wifi_input_error, Toast.LENGTH_SHORT,R.style.anim_view,false);

                    btn_generate_qr.setClickable(true);

                }else{
                    // QR generation runs off the main thread at HIGH priority on the shared
                    // application executor.
                    EPApplication.getInstance().getExecutor().
                            execute(new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH,
                                    new QRRunnable()));
                }
                break;
        }

    }

    private void showDialog(){

        if(null == appleDialog){

            appleDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_wifi_connect, R.string.ep_know, -1,
                    R.color.ep_color_common_first,0);

            appleDialog.setCanceledOnTouchOutside(false);
            appleDialog.setCancelable(false);

            // Either button only dismisses; cancel and outside touches are disabled above, so
            // these buttons are the only way to close it.
            appleDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                @Override
                public void doFirst() {

                    if(null != appleDialog && appleDialog.isShowing()){
                        appleDialog.dismiss();
                    }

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

    /**
     *跳转到WIFI设置页面
     */
    private void goToWifiSet(){
        Intent intent;
        // The check is true on API 11 and above, which opens the general settings screen; older
        // versions open wireless settings directly.
        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
            // 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
            intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
        } else {
            intent=new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        // Returning from settings triggers onResume, which re-reads the connected SSID.
        startActivityForResult(intent, 100);
    }

    private void dismissDialog(){

        if(null != appleDialog && appleDialog.isShowing()){
            appleDialog.dismiss();
        }

    }

    /**
     * Does the slow work on the worker thread and posts the result back with runOnUiThread, since
     * views are only touched on the main thread.
     */
    private class QRRunnable implements Runnable{

        @Override
        public void run() {

            final Bitmap bitmap = generateQRMap();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    btn_generate_qr.setClickable(true);

                    // A null bitmap means generation failed, so the user is told and stays here to
                    // retry.
                    if(null == bitmap){

                        ShowToast.makeTextAnim(EPConWiInputSerialActivity.this, R.string.ep_config_device_failed, Toast.LENGTH_SHORT,R.style.anim_view,false);

                    }else{

                        EPAddDevQRActivity.intentTo(EPConWiInputSerialActivity.this, bitmap, device_type);

                    }
                }
            });

        }
    }
}
