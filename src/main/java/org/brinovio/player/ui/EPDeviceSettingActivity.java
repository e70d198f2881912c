/*
 * Shows and changes the settings of one camera: power, night mode, notice sounds, alarm push,
 * motion sensitivity, time and area, TF card, view direction, download time, firmware upgrade,
 * sharing and deletion. On creation it binds EPRemoteDeviceInfoService, and once connected asks
 * for the full device status. Each command stores its pending value in newValue and its kind in
 * currentState, so the shared callback knows how to route the reply. Non-empty replies are parsed
 * on the application executor by EPCastRunnable and handed to DeviceHandler on the UI thread,
 * which commits newValue into deviceInfoAll on success or reverts the toggle on failure. Firmware
 * version checks, share counts and remote camera removal go through the application's Volley
 * request queue, and upgrade completion arrives later as a local broadcast.
 */
package org.brinovio.player.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.google.gson.Gson;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.jaldezo.gsdk.utils.RC4_Base64_encode_decode;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPToggleButton;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.EPDownLoadTimeDao;
import org.brinovio.player.dao.EPPlayerMartixDao;
import org.brinovio.player.dao.EPShareCaremaInfo;
import org.brinovio.player.dao.EPTypeBean;
import org.brinovio.player.dao.JaldeZoDeviceInfoAll;
import org.brinovio.player.dao.JaldeZoResultDao;
import org.brinovio.player.dao.JaldeZoVRequestDao;
import org.brinovio.player.dao.JaldeZoVersionInfoDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.pickerview.Util;
import org.brinovio.player.services.EPRemoteDeviceInfoService;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.AppleDialog;
import org.brinovio.player.utility.dialog.EPDeviceLoadingDialog;
import org.brinovio.player.utility.dialog.EPDeviceWifiStatusDialog;
import org.brinovio.player.utility.dialog.EPFirmDownLoadDialog;
import org.brinovio.player.utility.dialog.EPFirmUpdateLoadingDialog;
import org.brinovio.player.utility.network.EPStringRequest;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

import tv.danmaku.ijk.media.eapilplayer.BrinovioWeakHandler;
import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.PlayerMatrixState;

/**
 * 设备设置项目
 */
public class EPDeviceSettingActivity extends BrinovioActivity {

    //当前全景名字
    private String panoName;
    /**
     * Camera id taken from the "uuid" extra. It is used in the share-count query, the remote
     * removal request, and the extras passed to the name-editing and video-share screens.
     */
    private String uuid;
    /**
     * Device id taken from the "gid" extra. It keys every service command, the local database rows
     * for view direction and download time, and alarm-push removal, and it filters incoming
     * upgrade-status broadcasts.
     */
    private String gid;
    /**
     * One manager serves both the logout receiver and the upgrade-status receiver. onDestroy sets
     * it to null after unregistering, and LiveRunnable gets it again if it is null when it runs.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Matches the "EP_MESSAGE_LOGOUT" action for locaBroadcastReceiver, which is registered in
     * onCreate.
     */
    private IntentFilter destoryFilter = null;
    /**
     * Non-null only while deviceReceiver is registered through LiveRunnable. deviceReceiver clears
     * it when it unregisters itself, and onDestroy checks it before unregistering.
     */
    private IntentFilter intentFilter = null;
    //左右旋转
    @ViewInject(click = "onClick", id = R.id.epl_device_rotation)
    private LinearLayout lr_device_rotation;
    //运动设置时间范围
    @ViewInject(click = "onClick", id = R.id.epl_device_motion_time)
    private LinearLayout lr_motion_time;
    //自动报警设置
    @ViewInject(id = R.id.ep_lr_alarm_auto)
    private LinearLayout lr_alram_auto;
    //夜视模式
    @ViewInject(id = R.id.ep_view_toggle_night)
    private EPToggleButton tog_night;
    //全景推送
    @ViewInject(id = R.id.ep_view_toggle_push)
    private EPToggleButton tog_push;
    //开关摄像机
    @ViewInject(id = R.id.ep_view_toggle_pano)
    private EPToggleButton tog_pano;
    //动态检测
    @ViewInject(id = R.id.ep_view_toggle_alarm)
    private EPToggleButton tog_alarm;
    //音频按钮
    @ViewInject(id = R.id.ep_view_toggle_audio)
    private EPToggleButton tog_audio;
    //在看提示音
    @ViewInject(id = R.id.ep_view_toggle_video)
    private EPToggleButton tog_video;
    //当前固件版本显示
    @ViewInject(id = R.id.ep_img_device_setting_version)
    private TextView tx_current_version;
    //动态侦测灵敏度
    @ViewInject(click = "onClick", id = R.id.epl_device_sensibility)
    private LinearLayout epl_device_sensity;
    //动态侦测设置区域
    @ViewInject(click = "onClick", id = R.id.epl_device_sense_area)
    private LinearLayout epl_device_area;
    //下载时间设置
    @ViewInject(click = "onClick", id = R.id.epl_device_download_time)
    private LinearLayout epl_download_time;
    //下载时间显示
    @ViewInject(id = R.id.ep_tx_pano_download_time)
    private TextView tx_download_time;
    //视频分享
    @ViewInject(click = "onClick", id = R.id.epl_device_video_share)
    private LinearLayout epl_viedio_share;
    //分享信息
    @ViewInject(id = R.id.ep_tx_device_video_share_close)
    private TextView tx_share_open;
    //已分享的人数
    private int shareCount = 0;
    //是否要删除摄像机
    private AppleDialog delDialog;
    //删除摄像机的按钮
    @ViewInject(click = "onClick", id = R.id.ep_btn_delete_device)
    private Button deleteButton;
    //删除tf卡
    private AppleDialog delTFDialog;
    //当前版本名字显示
    @ViewInject(id = R.id.ep_img_device_setting_update)
    private TextView tx_version;
    //TF卡管理进入
    @ViewInject(click = "onClick", id = R.id.epl_storage_card_management)
    private LinearLayout lr_storage_card_management;
    //TF卡内容
    @ViewInject(id = R.id.ep_tx_tf_user_content)
    private TextView tx_tf_content;
    //设置云台方向
    @ViewInject(id = R.id.ep_tx_pano_rotation_show)
    private TextView tx_rotation;
    //设置移动时间
    @ViewInject(id = R.id.ep_tx_pano_motion_time)
    private TextView tx_motion_time;
    //一体设备自动休眠设置
    @ViewInject(id = R.id.epl_device_setting_auto)
    private LinearLayout epl_setting_auto;
    //全景名字设置
    @ViewInject(click = "onClick", id = R.id.epl_device_setting_name)
    private LinearLayout btn_setName;
    //全景名称
    @ViewInject(id = R.id.ep_tx_pano_name_show)
    private TextView tx_pano_name;
    //无线网络设置
    @ViewInject(click = "onClick", id = R.id.epl_device_setting_rel)
    private LinearLayout lr_resl;
    //关闭按钮
    @ViewInject(click = "onClick", id = R.id.ep_lr_sys_setting_close)
    private RelativeLayout closeButton;
    //动态侦测灵敏度参数值
    @ViewInject(id = R.id.ep_tx_pano_sensibility)
    private TextView tx_pano_sensity;
    //升级按钮
    @ViewInject(click = "onClick", id = R.id.epl_device_setting_update)
    private LinearLayout lr_update;
    //对话框
    private AppleDialog showDlg;
    //固件下载对话框
    private EPFirmDownLoadDialog downLoadDialog;
    //升级失败对话框
    private EPFirmUpdateLoadingDialog loadingDialog;
    //升级结果对话框
    private EPFirmUpdateLoadingDialog resultDialog;
    //升级成功对话框
    private EPFirmUpdateLoadingDialog successDialog;
    //无线状态对话框
    private EPDeviceWifiStatusDialog wifiStatusDialog;
    //RC4解码
    private RC4_Base64_encode_decode decoder;
    //版本请求
    private JaldeZoVRequestDao versionReqDao;
    //版本返回信息
    private JaldeZoVersionInfoDao remoteVersionDao;
    //全景矩阵
    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();
    //gson数据解析
    private Gson gson = new Gson();
    //云台方向数据持久化
    private EPPlayerMartixDao martixDao = null;
    //服务端绑定
    private ServiceConnection infoConnection;
    /**
     * Set in onServiceConnected and null until then. Click and toggle paths therefore check it, or
     * check deviceInfoAll, which can only be filled after the service replied.
     */
    private EPRemoteDeviceInfoService deviceInfoService;
    //所有设备的信息
    private JaldeZoDeviceInfoAll deviceInfoAll = null;
    //当前设置项
    private int currentState = 0;
    //新值
    private String newValue = "";
    //当前灵敏度设置
    private int nowSenity;
    //新侦测时间段
    private JaldeZoDeviceInfoAll.EPDetectPerid newPerid = null;
    //新区域
    private String newArea = null;
    //加载对话框
    private EPDeviceLoadingDialog deviceLoadingDialog = null;
    //当前下载时间
    private int nowDownloadTime;
    /**
     * Per-gid row holding the download time in seconds. initDownloadTime loads or creates it, and
     * the download-time selector mutates it and writes it back.
     */
    private EPDownLoadTimeDao downLoadTimeDao;
    //当前界面的handler
    private DeviceHandler handler;
    //当前是否有TF卡
    private boolean hasCard = false;
    //选择框的数据
    private ArrayList<EPTypeBean> mList;
    //已使用的tf卡大小
    private float userspace;
    /**
     * Total TF capacity parsed from total_space with its two-character unit suffix removed. It is
     * reused to rebuild the capacity text after the card is cleared.
     */
    private float totle;
    /**
     * Created the first time upgrade progress reaches 100% and posted with a 60-second delay.
     * onDestroy removes any pending post.
     */
    private LiveRunnable liveRunnable;
    /**
     * Serializes use of fromatGson, because EPCastRunnable instances can parse replies
     * concurrently on executor threads.
     */
    private Lock gsonLock;
    /**
     * Gson instance used only inside EPCastRunnable under gsonLock. The separate gson field serves
     * the UI-thread and network-response paths.
     */
    private Gson fromatGson;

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

    /**
     * Tears down in this order: close dialogs, unbind the service, unregister the logout receiver,
     * unregister the upgrade receiver only while intentFilter shows it is registered, drop any
     * pending LiveRunnable, and clear the callback.
     */
    @Override
    protected void onDestroy() {
        dismissDialog();
        unbindLocal();
        if (localBroadcastManager != null && locaBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }
        if (localBroadcastManager != null && intentFilter != null) {
            localBroadcastManager.unregisterReceiver(deviceReceiver);
            localBroadcastManager = null;
        }
        if (handler != null && liveRunnable != null) {
            handler.removeCallbacks(liveRunnable);
        }
        callback = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Reads the camera identity from the intent extras and registers for the logout broadcast. It
     * creates the parse lock and the handler before binding, because service replies are parsed
     * with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_device_setting);

        uuid = getIntent().getStringExtra("uuid");
        panoName = getIntent().getStringExtra("name");
        gid = getIntent().getStringExtra("gid");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        destoryFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, destoryFilter);
        gsonLock = new ReentrantLock();
        fromatGson = new Gson();
        handler = new DeviceHandler(this);
        // The upgrade row stays unclickable until the version server answers that a newer firmware
        // exists.
        lr_update.setClickable(false);
        // Binding is asynchronous. The first device-status request is sent from
        // onServiceConnected, not here.
        bindLocal();

    }

    /**
     * initView runs on every resume, so the share count is re-requested, the download time
     * reloaded, and the saved view direction reapplied each time the screen returns.
     */
    @Override
    public void onResume() {
      initView();
        super.onResume();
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
     * 点击事件
     */
    public void onClick(View view) {
        // Dispatches by clicked view id. The name, motion-time and motion-area screens are started
        // for results with request codes 1, 2 and 3, which onActivityResult handles.
        switch (view.getId()) {
            //进入修改修改名称界面
            case R.id.epl_device_setting_name:
                // EPNoFastClickUtils.isFastClick guards this branch against repeated taps opening
                // the screen twice.
                if(!EPNoFastClickUtils.isFastClick()){
                    Intent intent = new Intent(this, EPNamedCUActivity.class);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                }
                break;
            //无线网络配置
            case R.id.epl_device_setting_rel:
                // The Wi-Fi screen opens only after device status has loaded, because the SSID and
                // signal quality come from deviceInfoAll.
                if (deviceInfoAll != null) {
                    String wifi_name = deviceInfoAll.getDESC().getSsid();
                    String wifi_quality = deviceInfoAll.getDESC().getWifi_quality();
                    Intent intent_wifi = new Intent(this, EPWIFISettingActivity.class);
                    intent_wifi.putExtra("wifi_name", wifi_name);
                    intent_wifi.putExtra("wifi_quality", wifi_quality);
                    startActivity(intent_wifi);
                }
                break;
            //更新区域
            case R.id.epl_device_setting_update:
                //显示是否升级对话框
                if (showDlg == null) {
                    // Built once and reused. The message, the two button labels and their colours
                    // are set here, and the dialog cannot be dismissed by back or by touching
                    // outside.
                    showDlg = new AppleDialog(this, R.string.ep_tx_firmware_if_update,
                            R.string.ep_tx_firmware_ok, R.string.ep_tx_firmware_update_cancel, "");
                    showDlg.setFirstColor(R.color.ep_theme_color);
                    showDlg.setCancelable(false);
                    showDlg.setCanceledOnTouchOutside(false);
                    showDlg.setSecondColor(R.color.red);
                    // In DeviceClickListener, doConfirm only dismisses the dialog. The upgrade
                    // download starts from doCancel.
                    showDlg.setClicklistener(new DeviceClickListener());
                }
                showDlg.show();
                break;
            //云台方向
            case R.id.epl_device_rotation:
                showSelector(R.id.epl_device_rotation);
                break;
            //动态侦测设置时间
            case R.id.epl_device_motion_time:
                Intent intent = new Intent(this, EPMotionTimeActivity.class);
                Bundle bundle = new Bundle();
                // Passes the device's current schedule when it is known. Otherwise a placeholder
                // period is sent in which only Friday is set, to "00:00:00-00:00:00".
                if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getDetecting_period() != null) {
                    bundle.putSerializable("period_time", deviceInfoAll.getDESC().getDetecting_period());
                    intent.putExtras(bundle);
                } else {
                    //发送默认数据
                    JaldeZoDeviceInfoAll.EPDetectPerid detectPerid = new JaldeZoDeviceInfoAll.EPDetectPerid();
                    detectPerid.setFri("00:00:00-00:00:00");
                    bundle.putSerializable("period_time", detectPerid);
                    intent.putExtras(bundle);
                }
                // The edited schedule comes back in onActivityResult under request code 2 as the
                // "new_perid" extra.
                startActivityForResult(intent, 2);
                break;
            //动态侦测灵敏度
            case R.id.epl_device_sensibility:
                showSelector(R.id.epl_device_sensibility);
                break;
            //动态侦测区域设置
            case R.id.epl_device_sense_area:
                if(!EPNoFastClickUtils.isFastClick()){
                    Intent intent1 = new Intent(this, EPMotionAreaActivity.class);
                    // The motion-area screen gets gid under the "uuid" key, together with the
                    // current area string, or "" when none is known.
                    intent1.putExtra("uuid", gid);
                    if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getDetecting_area() != null) {
                        intent1.putExtra("area", deviceInfoAll.getDESC().getDetecting_area());
                    } else {
                        intent1.putExtra("area", "");
                    }
                    startActivityForResult(intent1, 3);
                }
                break;
            case R.id.epl_device_download_time:
                showSelector(R.id.epl_device_download_time);
                break;
            //TF卡删除
            case R.id.epl_storage_card_management:
                if(!EPNoFastClickUtils.isFastClick()){
                    // Clearing the card needs hasCard, which DeviceHandler sets to true only when
                    // the reported total capacity is non-zero.
                    if (!hasCard) {
                        ShowToast.makeTextAnim(this, R.string.ep_tf_empty, 2000, R.style.anim_view, false);
                    } else {
                        if (delTFDialog == null) {
                            delTFDialog = new AppleDialog(this, R.string.ep_tx_if_delete_local, R.string.ep_tx_clearall_tf, R.string.cancel,"");
                            delTFDialog.setCanceledOnTouchOutside(false);
                            delTFDialog.setFirstColor(R.color.red);
                            // doConfirm only dismisses the dialog. doCancel performs the deletion:
                            // it shows the loading dialog and, when the service is bound, sets
                            // currentState to 17 so the reply is routed as a TF-card result.
                            delTFDialog.setClicklistener(new AppleDialog.ClickListenerInterface() {
                                @Override
                                public void doConfirm() {
                                    if (delTFDialog != null) {
                                        delTFDialog.dismiss();
                                    }
                                }

                                @Override
                                public void doCancel() {
                                    if (delTFDialog != null) {
                                        delTFDialog.dismiss();
                                    }
                                    showLoadingDialog();
                                    //删除tf卡操作
                                    if (deviceInfoService != null) {
                                        currentState = 17;
                                        deviceInfoService.deleteTFCard(gid);
                                    } else {
                                        ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_failed, 0, R.style.anim_view, false);
                                        deviceLoadingDialog.dismiss();
                                    }
                                }
                            });
                        }
                        delTFDialog.show();
                    }
                }
                break;
            //视频分享
            case R.id.epl_device_video_share:
                Intent intent1 = new Intent(this, EPActivityVidioShare.class);
                intent1.putExtra("uuid", uuid);
                startActivity(intent1);
                break;
            //删除摄像机设备
            case R.id.ep_btn_delete_device:
                //删除设备操作
                if (delDialog == null) {
                    // Built once and reused. Its buttons go to delCameraCallback, whose doCancel
                    // starts the unbind and removal sequence.
                    delDialog = new AppleDialog(this, R.string.ep_tx_if_delete_camera,
                            R.string.ep_tx_delete, R.string.ep_tx_cancel, "");
                    delDialog.setCanceledOnTouchOutside(false);
                    delDialog.setBold(true);
                    delDialog.setFirstColor(R.color.red);
                    delDialog.setClicklistener(delCameraCallback);
                }
                delDialog.show();
                break;
            //关闭
            case R.id.ep_lr_sys_setting_close:
                if(!EPNoFastClickUtils.isFastClick()){
                    // The result carries type 0, the possibly renamed name, and, when known, the
                    // camera status under "isClose", so the caller can refresh the camera's entry.
                    Intent co = new Intent();
                    co.putExtra("type", 0);
                    co.putExtra("dev", panoName);
                    if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getCamera_status() != null) {
                        co.putExtra("isClose", deviceInfoAll.getDESC().getCamera_status());
                    }
                    setResult(RESULT_OK, co);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this sets the same result as the close button. Finishing is left to the
        // superclass's default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent co = new Intent();
            co.putExtra("dev", panoName);
            co.putExtra("type", 0);
            if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getCamera_status() != null) {
                co.putExtra("isClose", deviceInfoAll.getDESC().getCamera_status());
            }
            setResult(RESULT_OK, co);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取设备状态
     */
    private void getDeviceAllStatus() {
        // currentState 1 marks the outstanding request as a full-status query, so onDeviceResult
        // parses the reply as JaldeZoDeviceInfoAll. The result arrives through the callback
        // registered in bindLocal.
        if (deviceInfoService != null) {
            deviceInfoService.getDeviceInfoAll(gid, "admin", "admin", 0);
            currentState = 1;
            showLoadingDialog();
        }
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // Reads the current player matrix from the native player and, when this device has a saved
        // direction, rewrites it. translateZ and elements 5 and 10 are set to +3/+1 for "up" and
        // -3/-1 for "down", the same values showSelector applies.
        getShareCount();
        initDownloadTime();
        tx_pano_name.setText(panoName);
        martixDao = EPUtilsClass.getDb().findById(gid, EPPlayerMartixDao.class);
        //获取全景矩阵
        IjkMediaPlayer.native_EpGetPlayerMatrixState(playerMatrixState);
        // Without a saved row nothing is rewritten, and the rotation text keeps its layout
        // default.
        if (martixDao != null && playerMatrixState != null) {
            if (martixDao.isUpforward()) {
                playerMatrixState.setTranslateZ(3.0f);
                playerMatrixState.getMat()[5] = 1.0f;
                playerMatrixState.getMat()[10] = 1.0f;
                IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
                tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_up));
                IjkMediaPlayer.native_EpSetBallPosRange(1.0f, 4.0f, 3.0f);
            } else {
                playerMatrixState.setTranslateZ(-3.0f);
                playerMatrixState.getMat()[5] = -1.0f;
                playerMatrixState.getMat()[10] = -1.0f;
                IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
                tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_down));
                //设置当前旋转方向
                IjkMediaPlayer.native_EpSetBallPosRange(1.0f, 4.0f, 3.0f);
            }
        }
    }


    /**
     * 界面返回结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        Intent出去的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns a new name under "dev". Codes 2 and 3 resend the full
        // motion-detection setting with one field replaced: the schedule or the area. The other
        // fields are copied from deviceInfoAll, so all of it must be loaded first.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    panoName = data.getStringExtra("dev");
                    tx_pano_name.setText(panoName);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (deviceInfoAll != null) {
                        newPerid = (JaldeZoDeviceInfoAll.EPDetectPerid) data.getSerializableExtra("new_perid");
                        // The push flag is rebuilt from its cached string with
                        // Boolean.parseBoolean. For example, "true" gives true, and any other
                        // text, or null, gives false.
                        deviceInfoService.setMotionDetection(Boolean.parseBoolean(deviceInfoAll.getDESC().getPush_alarm()), deviceInfoAll.getDESC().getSensitivity(), newPerid, deviceInfoAll.getDESC().getDetecting_area(), gid, "admin", "admin", 0);
                        // State 8 makes DeviceHandler store newPerid into deviceInfoAll and
                        // refresh the shown time once the device accepts it.
                        currentState = 8;
                        showLoadingDialog();
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    if (deviceInfoAll != null) {
                        newArea = data.getStringExtra("newArea");
                        deviceInfoService.setMotionDetection(Boolean.parseBoolean(deviceInfoAll.getDESC().getPush_alarm()), deviceInfoAll.getDESC().getSensitivity(), deviceInfoAll.getDESC().getDetecting_period(), newArea, gid, "admin", "admin", 0);
                        // State 9 makes DeviceHandler store newArea into deviceInfoAll once the
                        // device accepts it.
                        currentState = 9;
                        showLoadingDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置时间
     */
    private void setMotionTime(JaldeZoDeviceInfoAll.EPDetectPerid detectPerids) {
        // Shows the first weekday from Monday to Sunday whose range is neither null nor all zeros.
        // For example, with Monday "00:00:00-00:00:00" and Tuesday "08:00:00-18:00:00", Tuesday's
        // range is shown. If every day is empty, the all-zero range is shown, and a null argument
        // leaves the text unchanged.
        if (detectPerids != null) {
            if (detectPerids.getMon() != null && !detectPerids.getMon().equals("00:00:00-00:00:00")) {
                tx_motion_time.setText(detectPerids.getMon());

            } else if (detectPerids.getTue() != null && !detectPerids.getTue().equals("00:00:00-00:00:00")) {
                tx_motion_time.setText(detectPerids.getTue());

            } else if (detectPerids.getWed() != null && !detectPerids.getWed().equals("00:00:00-00:00:00")) {
                tx_motion_time.setText(detectPerids.getWed());

            } else if (detectPerids.getThur() != null && !detectPerids.getThur().equals("00:00:00-00:00:00")) {
                tx_motion_time.setText(detectPerids.getThur());

            } else if (detectPerids.getFri() != null && !detectPerids.getFri().equals("00:00:00-00:00:00")) {
                tx_motion_time.setText(detectPerids.getFri());

            } else if (detectPerids.getSat() != null && !detectPerids.getSat().equals("00:00:00-00:00:00")) {
                tx_motion_time.setText(detectPerids.getSat());

            } else if (detectPerids.getSun() != null && !detectPerids.getSun().equals("00:00:00-00:00:00")) {
                tx_motion_time.setText(detectPerids.getSun());

            } else {
                tx_motion_time.setText("00:00:00-00:00:00");
            }
        }

    }

    /**
     * 服务绑定链接
     */
    private void bindLocal() {
        // On connection it takes the service from the binder, creates the decoder, registers
        // callback and requests full status. The decoder is created here, so the version callbacks
        // that use it can only run after binding.
        Intent intent = new Intent(this, EPRemoteDeviceInfoService.class);
        infoConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                EPRemoteDeviceInfoService.EPRemoteDeviceInfoBinder binder = (EPRemoteDeviceInfoService.EPRemoteDeviceInfoBinder) service;
                deviceInfoService = binder.getService();
                decoder = new RC4_Base64_encode_decode(); //初始化解码函数
                //绑定服务回调
                deviceInfoService.setDeviceInfoCallback(callback);
                //获取当前所有设备信息
                getDeviceAllStatus();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. unbindLocal releases the
        // binding.
        bindService(intent, infoConnection, BIND_AUTO_CREATE);
    }

    /**
     * 服务层接口实现
     */
    private EPRemoteDeviceInfoService.EPDeviceInfoCallback callback = new EPRemoteDeviceInfoService.EPDeviceInfoCallback() {
        // All service callbacks except onDeviceResult switch to the UI thread before touching
        // views or dialogs.
        @Override
        public void onUpgradeStatus(int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only EPResultCode.loadDeviceInfo is acted on, by asking the service to load
                    // device info. Other status codes are ignored.
                    switch (code) {
                        case EPResultCode.loadDeviceInfo:
                            deviceInfoService.loadDeviceInfo();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onUpgradeFailed(int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the keep-alive and the upgrade are stopped first. Then the
                    // result, success and download dialogs are closed, and a new failure dialog is
                    // shown, which the user can dismiss by touching outside.
                    if (deviceInfoService != null) {
                        deviceInfoService.closeKeepAlive();
                        deviceInfoService.stopUpgradeDevice(true);
                    }
                    if (successDialog != null) {
                        successDialog.dismiss();
                        successDialog = null;
                    }
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    if (downLoadDialog != null) {
                        downLoadDialog.dismiss();
                    }
                    loadingDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, false, false);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }
            });
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean sender) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The version check runs only when both HD version and release time are
                    // non-empty. The firmware fields are packed into versionReqDao, posted as
                    // JSON, and the decoded HD version is shown as the current firmware.
                    if (sender != null) {
                        if (versionReqDao == null) {
                            versionReqDao = new JaldeZoVRequestDao();
                        }
                        if (sender.getHDVersion() != null && !sender.getHDVersion().isEmpty() && sender.getReleaseTime() != null && !sender.getReleaseTime().isEmpty()) {
                            versionReqDao.setAppCom(sender.getAppCom());
                            versionReqDao.setHDVersion(sender.getHDVersion());
                            versionReqDao.setReleaseTime(sender.getReleaseTime());
                            versionReqDao.setSolCom(sender.getSolCom());
                            requestNewVersion(gson.toJson(versionReqDao));
                            tx_current_version.setText(decoder.decode3(versionReqDao.getHDVersion()));
                        }
                    }
                }
            });
        }

        @Override
        public void onUpgradeProgress(final _TLV_V_VersionProgressResponse sender) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downLoadDialog != null) {
                        // Progress is rounded to a whole percent. For example, currentLength 512
                        // of totalSize 1024 gives Math.round(0.5 * 100) = 50. Only an exact 100
                        // counts as done.
                        int percent = Math.round(sender.currentLength * 1.0f / (sender.totalSize * 1.0f) * 100);
                        downLoadDialog.updateLoading(percent);
                        // When the download completes, the progress dialog is closed and the
                        // upgrade and keep-alive are stopped. A result dialog then waits while
                        // LiveRunnable registers for the upgrade-status broadcast 60 seconds
                        // later.
                        if (percent == 100) {
                            //更新完毕停止更新服务
                            if (downLoadDialog != null) {
                                downLoadDialog.dismiss();
                                downLoadDialog = null;
                            }
                            if (deviceInfoService != null) {
                                deviceInfoService.closeKeepAlive();
                                deviceInfoService.stopUpgradeDevice(true);
                            }
                            resultDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, true, false);
                            resultDialog.show();
                            if (liveRunnable == null) {
                                liveRunnable = new LiveRunnable();
                            }
                            handler.postDelayed(liveRunnable, 60000);
                        }
                    }
                }
            });
        }

        @Override
        public void onDeviceResult(String transResult) {
            // Runs on the thread the service calls from, so views are touched only through
            // runOnUiThread. The reply is routed by currentState: a non-empty reply is parsed on
            // the application executor, and an empty one counts as failure, closes the loading
            // dialog and shows a toast.
            switch (currentState) {
                case 1:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 1));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed, 0, R.style.anim_view, false);
                            }
                        });
                    }
                    break;
                case 2:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 2));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                                // On an empty power reply the toggle and the auto-sleep row are
                                // reset from the cached camera status: "sleep" shows off and
                                // hidden, anything else shows on and visible.
                                if (deviceInfoAll != null) {
                                    if (deviceInfoAll.getDESC().getCamera_status().equals("sleep")) {
                                        tog_pano.setToggleOff();
                                        epl_setting_auto.setVisibility(View.GONE);
                                    } else {
                                        tog_pano.setToggleOn();
                                        epl_setting_auto.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 3:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 3));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                                if (deviceInfoAll != null) {
                                    // The night toggle is reset from the cached ict_status: only
                                    // "auto" counts as on.
                                    if (!deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                                        tog_night.setToggleOff();
                                    } else {
                                        tog_night.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 4:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 4));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                                if (deviceInfoAll != null) {
                                    // The audio notice toggle is reset from the cached
                                    // talking_notice: only "off" counts as off.
                                    if (deviceInfoAll.getDESC().getTalking_notice().equals("off")) {
                                        tog_audio.setToggleOff();
                                    } else {
                                        tog_audio.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 5));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                                if (deviceInfoAll != null) {
                                    if (deviceInfoAll.getDESC().getWatching_notice_status().equals("off")) {
                                        tog_video.setToggleOff();
                                    } else {
                                        tog_video.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 6:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 6));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                                if (deviceInfoAll != null) {
                                    // The push toggle is reset from the cached push_alarm string:
                                    // only "false" counts as off.
                                    if (deviceInfoAll.getDESC().getPush_alarm().equals("false")) {
                                        tog_push.setToggleOff();
                                    } else {
                                        tog_push.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 7:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 7));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                                if (deviceInfoAll != null) {
                                    // The motion toggle is reset from the cached sensitivity: "0"
                                    // means detection is off, and any other value means on.
                                    if (deviceInfoAll.getDESC().getSensitivity().equals("0")) {
                                        tog_alarm.setToggleOff();
                                    } else {
                                        tog_alarm.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 8:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 8));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            }
                        });
                    }
                    break;
                case 9:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 9));
                    } else {
                        //返回动态监测区域
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            }
                        });
                    }
                    break;
                case 17:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 17));
                    } else {
                        //返回删除TF卡信息
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_failed, 0, R.style.anim_view, false);
                            }
                        });
                    }
                    break;
                case 18:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, 18));
                    } else {
                        //删除摄像机信息
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceLoadingDialog.dismiss();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解绑服务
     */
    private void unbindLocal() {
        // Unbinds only once. Nulling infoConnection lets both the logout receiver and onDestroy
        // call this safely.
        if (infoConnection != null) {
            unbindService(infoConnection);
            infoConnection = null;
        }
    }

    /**
     * 显示加载窗口
     */
    private void showLoadingDialog() {
        // The loading dialog is created once and reused for every command. Cancelling it, for
        // example with the back key, finishes the whole activity rather than just hiding the
        // spinner.
        if (deviceLoadingDialog == null) {
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        deviceLoadingDialog.show();
    }

    /**
     * 升级对话框点击事件
     */
    private class DeviceClickListener implements AppleDialog.ClickListenerInterface {

        @Override
        public void doConfirm() {
            if (showDlg != null) {
                showDlg.dismiss();
            }
        }

        /**
         * Starts the firmware upgrade. The download dialog must exist before upgradeDevice is
         * called, because onUpgradeProgress updates it and ignores progress while it is null.
         */
        @Override
        public void doCancel() {
            if (showDlg != null) {
                showDlg.dismiss();
                //正在下载对话框
                downLoadDialog = new EPFirmDownLoadDialog(EPDeviceSettingActivity.this, "package");
                downLoadDialog.show();
                deviceInfoService.upgradeDevice();
            }
        }
    }

    /**
     * 结果码与常量
     */
    private static class EPResultCode {
        /**
         * 版本请求的URL
         */
        static final String VERSION_REQUEST_URL = "http://version.example/g_version_match.php";

        /**
         * 获取所有的设备信息
         */
        private static final int loadDeviceInfo = 17242;


    }

    /**
     * 响应类数据
     */
    private BrinovioUIDataListener<String> listener = new BrinovioUIDataListener<String>() {
        // Network errors are ignored, so the upgrade row stays unclickable.
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(String result) {
            //解析JSON数据
            remoteVersionDao = gson.fromJson(result, JaldeZoVersionInfoDao.class);
            //解析数据
            remoteVersionDao.setRe(decoder.decode3(remoteVersionDao.getRe()));
            // A decoded "re" of "1" means a newer firmware is available. Only then are the
            // download URL, MD5 and version decoded too.
            if (remoteVersionDao.getRe().equals("1")) {
                remoteVersionDao.setDownurl(decoder.decode3(remoteVersionDao.getDownurl()));
                remoteVersionDao.setMd5(decoder.decode3(remoteVersionDao.getMd5()));
                remoteVersionDao.setVersion(decoder.decode3(remoteVersionDao.getVersion()));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With an update available, the row shows the new-version text and becomes
                    // clickable. Otherwise the service's keep-alive and upgrade session are
                    // stopped.
                    if (remoteVersionDao.getRe().equals("1")) {
                        //更新
                        tx_version.setText(R.string.ep_tx_new_version_firmware);
                        lr_update.setClickable(true);
                    } else {
                        if (deviceInfoService != null) {
                            deviceInfoService.closeKeepAlive();
                            deviceInfoService.stopUpgradeDevice(true);
                        }
                    }
                }
            });
        }
    };

    /**
     * 接收升级结果广播
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other devices are ignored. Only a true "status" extra is handled;
            // false leaves the waiting result dialog as it is.
            String rc_gid = intent.getStringExtra("gid");
            if (rc_gid.equals(gid)) {
                boolean status = intent.getBooleanExtra("status", false);
                // On success the result dialog is replaced with the success dialog, the row shows
                // the newest-version text and is made unclickable again.
                if (status) {
                    //升级成功
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    successDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, false, true);
                    successDialog.setCanceledOnTouchOutside(true);
                    successDialog.show();
                    tx_version.setText(R.string.ep_tx_pano_device_newest);
                    lr_update.setClickable(false);
                    //解绑广播接收器
                    if (localBroadcastManager != null && deviceReceiver != null) {
                        // The receiver unregisters itself and clears intentFilter so that
                        // onDestroy does not unregister it a second time.
                        localBroadcastManager.unregisterReceiver(deviceReceiver);
                        intentFilter = null;
                    }
                }
            }

        }
    };

    /**
     * 获取分享信息
     */
    private void getShareCount() {
        // Sends a GET to the share-info endpoint with an Authorization header built from the
        // encoded token. If that encoding throws NoSuchAlgorithmException, the request is still
        // sent without the header.
        Map<String, String> token = new HashMap<>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        ListResponse response = new ListResponse();
        EPStringRequest request = new EPStringRequest(Request.Method.GET, "http://203.0.113.10:8800/user/queryCameraShareInfo?cameraid=" + uuid, response, token);
        //添加到请求队列
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    //接收分享信息
    class ListResponse implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(String result) {
            // Parses the reply into EPShareCaremaInfo. Code 0 means success, and shareCount
            // becomes the size of usergroup.
            if (result != null) {
                EPShareCaremaInfo dao = gson.fromJson(result, EPShareCaremaInfo.class);
                //如果code 为0则获得数据成功
                int code = dao.getCode();
                if (code == 0) {
                    List<EPShareCaremaInfo.ShareCaremaInfo> usergroup = dao.getUsergroup();
                    shareCount = usergroup.size();
                    // Shown as count, "/2", then the share label. For example, one share gives
                    // "1/2" followed by the label. On a non-zero code the previously stored count
                    // is shown.
                    tx_share_open.setText(shareCount + "/2" + getResources().getString(R.string.ep_tx_share));
                } else {
                    tx_share_open.setText(shareCount + "/2" + getResources().getString(R.string.ep_tx_share));
                }
            }
        }
    }

    /**
     * 选择窗口显示
     *
     * @param id 选择框显示的ID
     */
    private void showSelector(@IdRes int id) {
        // The same list is cleared and refilled for each selector, so an index picked in a wheel
        // callback refers to the list as it was built for that selector.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        switch (id) {
            case R.id.epl_device_rotation:
                EPTypeBean typeBeanUp = new EPTypeBean(0, getResources().getString(R.string.ep_tx_camera_up));//竖直向上
                EPTypeBean typeBeanDown = new EPTypeBean(1, getResources().getString(R.string.ep_tx_camera_down));//竖直向下
                mList.add(typeBeanUp);
                mList.add(typeBeanDown);
                // Item 0 ("up") is pre-checked when the saved row says up or when no row exists.
                // When the saved direction is down, no item is pre-checked.
                if (martixDao != null) {
                    if (martixDao.isUpforward()) {
                        //向上
                        mList.get(0).setNowChecked(true);
                    }
                } else {
                    mList.get(0).setNowChecked(true);
                }
                Util.alertBottomWheelOption(EPDeviceSettingActivity.this, mList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_rotation.setText(mList.get(postion).getName());
                        // Position 1 applies the "down" matrix values and position 0 the "up"
                        // values, the same pairs initView uses, so a choice here survives a later
                        // resume.
                        if (postion == 1) {
                            //竖直向下
                            if (playerMatrixState != null) {
                                playerMatrixState.setTranslateZ(-3.0f);
                                playerMatrixState.getMat()[5] = -1.0f;
                                playerMatrixState.getMat()[10] = -1.0f;
                                IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
                                tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_down));
                            }
                        } else {
                            playerMatrixState.setTranslateZ(3.0f);
                            playerMatrixState.getMat()[5] = 1.0f;
                            playerMatrixState.getMat()[10] = 1.0f;
                            IjkMediaPlayer.native_EpSetPlayerMatrixState(playerMatrixState);
                            tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_up));
                        }
                        IjkMediaPlayer.native_EpSetBallPosRange(1.0f, 4.0f, 3.0f);
                        // The choice is persisted per gid. A new row is saved the first time, and
                        // later choices update the existing row.
                        if (martixDao == null) {
                            //新建矩阵
                            martixDao = new EPPlayerMartixDao();
                            martixDao.setGid(gid);
                            martixDao.setUpforward(postion == 1 ? false : true);
                            EPUtilsClass.getDb().save(martixDao);
                        } else {
                            //如果之前已经有保存过上下左右方向
                            martixDao.setUpforward(postion == 1 ? false : true);
                            EPUtilsClass.getDb().update(martixDao);
                        }
                    }
                });
                break;
            case R.id.epl_device_sensibility:
                EPTypeBean typeBean = new EPTypeBean(0, getResources().getString(R.string.ep_sensity_high));//高灵敏度
                EPTypeBean typeBean1 = new EPTypeBean(1, getResources().getString(R.string.ep_sensity_middle));//中灵敏度
                EPTypeBean typeBean2 = new EPTypeBean(2, getResources().getString(R.string.ep_sensity_low));//低灵敏度
                mList.add(typeBean);
                mList.add(typeBean1);
                mList.add(typeBean2);
                // nowSenity must be 0, 1 or 2 to index the three entries. DeviceHandler derives it
                // from the device's value, and it stays 0 until then.
                mList.get(nowSenity).setNowChecked(true);
                Util.alertBottomWheelOption(EPDeviceSettingActivity.this, mList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_pano_sensity.setText(mList.get(postion).getName());
                        int sensiVaule = 1;
                        // Wheel positions map to device values: 0 (high) gives 8, 1 (middle) gives
                        // 5, 2 (low) gives 3. DeviceHandler maps those back to positions 0, 1 and
                        // 2 through the ranges 6–10, 4–5 and ≤3.
                        switch (postion) {
                            case 0:
                                //灵敏最高
                                sensiVaule = 8;
                                break;
                            case 1:
                                //中等
                                sensiVaule = 5;
                                break;
                            case 2:
                                //最低
                                sensiVaule = 3;
                                break;
                        }
                        // Sent only after status has loaded. The push flag, schedule and area are
                        // copied from the cache so that only sensitivity changes, and state 7
                        // routes the reply.
                        if (deviceInfoAll != null) {
                            deviceInfoService.setMotionDetection(Boolean.parseBoolean(deviceInfoAll.getDESC().getPush_alarm()), String.valueOf(sensiVaule), deviceInfoAll.getDESC().getDetecting_period(), deviceInfoAll.getDESC().getDetecting_area(), gid, "admin", "admin", 0);
                            newValue = String.valueOf(sensiVaule);
                            currentState = 7;
                            showLoadingDialog();
                        }
                    }
                });
                break;
            case R.id.epl_device_download_time:
                EPTypeBean typeBean3 = new EPTypeBean(0, "30s");
                EPTypeBean typeBean4 = new EPTypeBean(1, "1min");
                EPTypeBean typeBean5 = new EPTypeBean(2, "2min");
                mList.add(typeBean3);
                mList.add(typeBean4);
                mList.add(typeBean5);
                // nowDownloadTime is set by initDownloadTime, which runs from onResume, so it
                // already indexes the saved choice here.
                mList.get(nowDownloadTime).setNowChecked(true);
                Util.alertBottomWheelOption(EPDeviceSettingActivity.this, mList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_download_time.setText(mList.get(postion).getName());
                        // Maps the chosen label to seconds and index: "30s" gives 30 and 0, "1min"
                        // gives 60 and 1, "2min" gives 120 and 2. The updated row is then written
                        // to the local database.
                        switch (mList.get(postion).getName()) {
                            case "30s":
                                downLoadTimeDao.setTime(30);
                                nowDownloadTime = 0;
                                break;
                            case "1min":
                                downLoadTimeDao.setTime(60);
                                nowDownloadTime = 1;
                                break;
                            case "2min":
                                downLoadTimeDao.setTime(120);
                                nowDownloadTime = 2;
                                break;
                        }
                        EPUtilsClass.getDb().update(downLoadTimeDao);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 初始化下载时间
     */
    private void initDownloadTime() {
        // Loads this device's saved download time. When no row exists, one with 30 seconds is
        // created and saved, so the selector always has a row to update.
        downLoadTimeDao = EPUtilsClass.getDb().findById(gid, EPDownLoadTimeDao.class);
        if (downLoadTimeDao == null) {
            downLoadTimeDao = new EPDownLoadTimeDao();
            downLoadTimeDao.setGid(gid);
            downLoadTimeDao.setTime(30);
            EPUtilsClass.getDb().save(downLoadTimeDao);
        }
        // Only 30, 60 and 120 seconds are recognised. Any other stored value leaves the text and
        // nowDownloadTime unchanged.
        switch (downLoadTimeDao.getTime()) {
            case 30:
                tx_download_time.setText("30s");
                nowDownloadTime = 0;
                break;
            case 60:
                tx_download_time.setText("1min");
                nowDownloadTime = 1;
                break;
            case 120:
                tx_download_time.setText("2min");
                nowDownloadTime = 2;
                break;

        }
    }

    /**
     * 响应Handler
     */
    private class DeviceHandler extends BrinovioWeakHandler<EPDeviceSettingActivity> {

        /**
         * BrinovioWeakHandler holds the activity through getOwner, and messages are ignored once
         * getOwner returns null.
         */
        public DeviceHandler(EPDeviceSettingActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            EPDeviceSettingActivity settingActivity = getOwner();
            if (settingActivity != null) {
                // Every reply closes the loading dialog except camera deletion (18). For 18 the
                // dialog stays up through the follow-up remote removal request and is closed by
                // ResponseListener or on failure.
                if (msg.what != 18) {
                    deviceLoadingDialog.dismiss();
                }
                switch (msg.what) {
                    case 1:
                        // Full status reply. The TF figures are parsed first, then the toggles are
                        // set from the device values, and the toggle listeners are attached last.
                        deviceInfoAll = (JaldeZoDeviceInfoAll) msg.obj;
                        //处理数据
                        if (deviceInfoAll != null) {
                            String used_space = deviceInfoAll.getDESC().getUsed_space();
                            String total_space = deviceInfoAll.getDESC().getTotal_space();
                            // The last two characters, the unit, are dropped before parsing. For
                            // example, "512MB" gives 512.0 and "29.81GB" gives 29.81.
                            userspace = Float.valueOf(used_space.substring(0, used_space.length() - 2));
                            totle = Float.valueOf(total_space.substring(0, total_space.length() - 2));
                            // A total of 0 means no card is present. This turns hasCard off, and
                            // the TF-clear and motion-detection paths check hasCard.
                            if (totle == 0) {
                                tx_tf_content.setText(R.string.ep_tf_empty);
                                hasCard = false;
                            } else {
                                // Only the used-space unit is checked. Total space is always
                                // labelled "G", and Math.rint yields doubles, so the example
                                // values display as "512.0MB/30.0G".
                                if (used_space.contains("MB")) {
                                    tx_tf_content.setText(Math.rint(userspace) + "MB/" + Math.rint(totle) + "G");
                                } else {
                                    tx_tf_content.setText(Math.rint(userspace) + "G/" + Math.rint(totle) + "G");
                                }
                                hasCard = true;
                            }
                        }
                        // A CODE of -1 skips applying the device state. The toggle listeners are
                        // still attached below.
                        if (deviceInfoAll.getCODE() != -1) {
                            //已获取到设备的所有状态信息
                            if (deviceInfoAll.getDESC().getCamera_status().equals("wake_up")) {
                                //已开机
                                //检测是否有更新服务
                                if (deviceInfoService != null && !EPApplication.getInstance().isEnableUpdate(gid)) {
                                    // When the camera is awake and updates are not yet enabled for
                                    // this gid, the service's update session is started for the
                                    // device.
                                    deviceInfoService.start(gid, "admin", "admin", 0);
                                }
                                tog_pano.setToggleOn();
                                epl_setting_auto.setVisibility(View.VISIBLE);
                            } else {
                                //休眠
                                tog_pano.setToggleOff();
                                epl_setting_auto.setVisibility(View.GONE);
                            }
                            if (deviceInfoAll.getDESC().getTalking_notice().equals("on")) {
                                //对讲音频提示音
                                tog_audio.setToggleOn();
                            }
                            if (deviceInfoAll.getDESC().getWatching_notice_status().equals("on")) {
                                //在看提示音
                                tog_video.setToggleOn();
                            }
                            if (deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                                //自动夜视
                                tog_night.setToggleOn();
                            }
                            if (deviceInfoAll.getDESC().getPush_alarm() != null && deviceInfoAll.getDESC().getPush_alarm().equals("true")) {
                                //激活
                                tog_push.setToggleOn();
                            }
                            if (deviceInfoAll.getDESC().getSensitivity() != null && !deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                                //动态侦测文字显示
                                int value = Integer.valueOf(deviceInfoAll.getDESC().getSensitivity());
                                // Reported sensitivity falls into three bands, each mapped to a
                                // label and a wheel index: ≤3 is low (2), 4–5 is middle (1), 6–10
                                // is high (0). For example, "7" gives high and nowSenity 0. Values
                                // above 10 change neither.
                                if (value <= 3) {
                                    tx_pano_sensity.setText(R.string.ep_sensity_low);
                                    nowSenity = 2;
                                } else if (value <= 5 && value > 3) {
                                    tx_pano_sensity.setText(R.string.ep_sensity_middle);
                                    nowSenity = 1;
                                } else if (value <= 10 && value > 5) {
                                    tx_pano_sensity.setText(R.string.ep_sensity_high);
                                    nowSenity = 0;
                                }

                                if (deviceInfoAll.getDESC().getDetecting_period() != null) {
                                    //显示动态侦测时间段
                                    setMotionTime(deviceInfoAll.getDESC().getDetecting_period());
                                }
                                // A sensitivity above 0 means motion detection is on. The toggle
                                // is turned on and the alarm options block is expanded to
                                // Math.round(188 × density + 0.5) pixels, for example 377 at
                                // density 2.0.
                                if (value > 0) {
                                    tog_alarm.setToggleOn();
                                    EPCommonMethod.animateOpen(lr_alram_auto, Math.round(188 * EPApplication.getInstance().getDensity() + 0.5f));
                                }
                            }
                        }
                        //开启动态侦测等
                        tog_alarm.setOnToggleChanged(onToggleChangedListener);
                        // All six toggles share onToggleChangedListener and are told apart by view
                        // id.
                        tog_push.setOnToggleChanged(onToggleChangedListener);
                        tog_night.setOnToggleChanged(onToggleChangedListener);
                        tog_pano.setOnToggleChanged(onToggleChangedListener);
                        tog_audio.setOnToggleChanged(onToggleChangedListener);
                        tog_video.setOnToggleChanged(onToggleChangedListener);
                        break;
                    case 2:
                        JaldeZoResultDao resultDao = (JaldeZoResultDao) msg.obj;
                        // CODE 0 means the device accepted the power change, and newValue
                        // ("wake_up" or "sleep") becomes the cached status. Any other code reverts
                        // the toggle and row from the unchanged cache.
                        if (resultDao.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            if (deviceInfoAll != null) {
                                if (deviceInfoAll.getDESC().getCamera_status().equals("sleep")) {
                                    tog_pano.setToggleOff();
                                    epl_setting_auto.setVisibility(View.GONE);
                                } else {
                                    tog_pano.setToggleOn();
                                    epl_setting_auto.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            //设置成功
                            if (deviceInfoAll != null) {
                                // The auto-sleep row is visible only while the camera is awake.
                                deviceInfoAll.getDESC().setCamera_status(newValue);
                                if (newValue.equals("wake_up")) {
                                    if (epl_setting_auto.getVisibility() != View.VISIBLE) {
                                        epl_setting_auto.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (epl_setting_auto.getVisibility() == View.VISIBLE) {
                                        epl_setting_auto.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        JaldeZoResultDao resultDao1 = (JaldeZoResultDao) msg.obj;
                        if (resultDao1.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            if (deviceInfoAll != null) {
                                if (!deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                                    tog_night.setToggleOff();
                                } else {
                                    tog_night.setToggleOn();
                                }
                            }
                        } else {
                            //设置成功
                            if (deviceInfoAll != null) {
                                // newValue holds "true" or "false" from the night toggle. It is
                                // stored in ict_status as "auto" or "color".
                                deviceInfoAll.getDESC().setIct_status(newValue.equals("true") ? "auto" : "color");
                            }
                        }
                        break;
                    case 4:
                        JaldeZoResultDao resultDao2 = (JaldeZoResultDao) msg.obj;
                        if (resultDao2.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            if (deviceInfoAll != null) {
                                if (deviceInfoAll.getDESC().getTalking_notice().equals("off")) {
                                    tog_audio.setToggleOff();
                                } else {
                                    tog_audio.setToggleOn();
                                }
                            }
                        } else {
                            //设置成功
                            if (deviceInfoAll != null) {

                                // newValue is "on" or "off", the same strings that the failure
                                // path and the status load compare against.
                                deviceInfoAll.getDESC().setTalking_notice(newValue);
                            }
                        }
                        break;
                    case 5:
                        JaldeZoResultDao resultDao3 = (JaldeZoResultDao) msg.obj;
                        if (resultDao3.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            if (deviceInfoAll != null) {
                                if (deviceInfoAll.getDESC().getWatching_notice_status().equals("off")) {
                                    tog_video.setToggleOff();
                                } else {
                                    tog_video.setToggleOn();
                                }
                            }
                        } else {
                            //设置成功
                            if (deviceInfoAll != null) {

                                deviceInfoAll.getDESC().setWatching_notice_status(newValue);
                            }
                        }
                        break;
                    case 6:
                        JaldeZoResultDao resultDao4 = (JaldeZoResultDao) msg.obj;
                        if (resultDao4.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            if (deviceInfoAll != null) {
                                if (deviceInfoAll.getDESC().getPush_alarm().equals("false")) {
                                    tog_push.setToggleOff();
                                } else {
                                    tog_push.setToggleOn();
                                }
                            }
                        } else {
                            if (deviceInfoAll != null) {
                                // newValue is "true" or "false". It is cached as push_alarm, which
                                // later motion-detection commands read back through
                                // Boolean.parseBoolean.
                                deviceInfoAll.getDESC().setPush_alarm(newValue);
                            }
                        }
                        break;
                    case 7:
                        JaldeZoResultDao resultDao5 = (JaldeZoResultDao) msg.obj;
                        if (resultDao5.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                            if (deviceInfoAll != null) {
                                if (deviceInfoAll.getDESC().getSensitivity().equals("0")) {
                                    tog_alarm.setToggleOff();
                                } else {
                                    tog_alarm.setToggleOn();
                                }
                            }
                        } else {
                            //设置成功
                            if (deviceInfoAll != null) {
                                // Accepted sensitivity is cached, and nowSenity is recomputed with
                                // the same bands as the status load. For example, toggle value
                                // "10" gives 0, and "0" gives 2.
                                deviceInfoAll.getDESC().setSensitivity(newValue);
                                int value = Integer.valueOf(deviceInfoAll.getDESC().getSensitivity());
                                if (value <= 3) {
                                    nowSenity = 2;
                                } else if (value <= 5 && value > 3) {
                                    nowSenity = 1;
                                } else if (value <= 10 && value > 5) {
                                    nowSenity = 0;
                                }
                            }
                        }
                        break;
                    case 8:
                        JaldeZoResultDao resultDao6 = (JaldeZoResultDao) msg.obj;
                        if (resultDao6.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                        } else {
                            //设置成功
                            if (deviceInfoAll != null) {
                                // The accepted schedule becomes the cached period, so the next
                                // edit screen opens with it, and the motion-time text is
                                // refreshed.
                                deviceInfoAll.getDESC().setDetecting_period(newPerid);
                                setMotionTime(newPerid);
                            }
                        }
                        break;
                    case 9:
                        JaldeZoResultDao resultDao7 = (JaldeZoResultDao) msg.obj;
                        if (resultDao7.getCODE() != 0) {
                            //设置错误
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_device_info_failed, 0, R.style.anim_view, false);
                        } else {
                            //设置成功
                            if (deviceInfoAll != null) {
                                deviceInfoAll.getDESC().setDetecting_area(newArea);
                            }
                        }
                        break;
                    case 17:
                        JaldeZoResultDao resultDao8 = (JaldeZoResultDao) msg.obj;
                        if (resultDao8.getCODE() != 0) {
                            //删除tf卡失败
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_failed, 0, R.style.anim_view, false);
                        } else {
                            // The capacity text is rebuilt from the stored total with used space
                            // shown as 0. Float concatenation means a total of 29.81 shows as
                            // "0MB/29.81G".
                            tx_tf_content.setText("0MB/" + totle + "G");
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_success, 0, R.style.anim_view, true);
                        }
                        break;
                    case 18:
                        JaldeZoResultDao resultDao9 = (JaldeZoResultDao) msg.obj;
                        // Device unbinding is the first of two steps. On success the camera is
                        // then removed on the server, and failure ends here with a toast.
                        if (resultDao9.getCODE() != 0) {
                            //删除摄像机失败
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                            deviceLoadingDialog.dismiss();
                        } else {
                            //删除成功 真正删除云端的信息
                            try {
                                // The token for the removal request can throw
                                // NoSuchAlgorithmException. That case is reported as a failed
                                // deletion and closes the loading dialog.
                                deleteDeviceByUUID();
                            } catch (NoSuchAlgorithmException e) {
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                                deviceLoadingDialog.dismiss();
                            }
                        }
                        break;
                }

                super.handleMessage(msg);
            }

        }
    }

    /**
     * 删除设备根据全景码
     *
     * @throws NoSuchAlgorithmException 加密错误
     */
    private void deleteDeviceByUUID() throws NoSuchAlgorithmException {
        // Builds the removal request for uuid with the encoded-token Authorization header.
        // ResponseListener handles the reply and closes the loading dialog.
        Map<String, String> token = new HashMap<>();
        token.put("Authorization", EPUtilsClass.getEncodeToken());
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>("http://203.0.113.10:8800/camera/remove?cameraid=" + uuid, ResultTypeDao.class, null, new ResponseListener(), token);
        //添加请求队列
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 删除设备成功后的消息
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            //删除设备失败
            deviceLoadingDialog.dismiss();
            // HTTP 401 is treated as an invalid login and forces a logout. Other errors show a
            // generic network toast through the application context.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ResultTypeDao t) {
            deviceLoadingDialog.dismiss();
            // A reply code of 0 means the server removed the camera. A logout broadcast is sent,
            // which this activity's own receiver also gets, so its dialogs close and the service
            // is unbound. Then the gid is removed from alarm push and the stack is popped back to
            // EPMainActivity.
            if (t.getCode() == 0) {
                //解除绑定的时候需要告诉主界面
                if (localBroadcastManager != null) {
                    //关闭此次登录
                    Intent intent = new Intent("EP_MESSAGE_LOGOUT");
                    localBroadcastManager.sendBroadcast(intent);
                }
                //移除报警推送的gid
                BrinovioAlarmPushTools.getInstance().removeGid(gid);
                EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_success, 0, R.style.anim_view, false);
                finish();
            } else {
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
            }
        }
    }

    /**
     * 对话框点击事件接口实现
     */
    private AppleDialog.ClickListenerInterface delCameraCallback = new AppleDialog.ClickListenerInterface() {
        @Override
        public void doConfirm() {
            // doConfirm only dismisses the dialog.
            delDialog.dismiss();
        }

        @Override
        public void doCancel() {
            // doCancel performs the deletion. State 18 is set before unbindDevice, so the reply is
            // routed to the deletion branch.
            delDialog.dismiss();
            showLoadingDialog();
            //解绑定
            if (deviceInfoService != null) {
                currentState = 18;
                deviceInfoService.unbindDevice(gid);
            } else {
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                deviceLoadingDialog.dismiss();
            }
        }
    };

    /**
     * 点击事件接口
     */
    private EPToggleButton.OnToggleChanged onToggleChangedListener = new EPToggleButton.OnToggleChanged() {
        @Override
        public void onToggle(boolean on, @IdRes int id) {
            // Each toggle sends one command, keeps the value to commit in newValue and sets
            // currentState for routing. Except for the motion-detection toggle, which is gated on
            // hasCard, every branch runs only after status has loaded.
            switch (id) {
                //开关摄像机
                case R.id.ep_view_toggle_pano:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setCameraStatus(on, gid, "admin", "admin", 0);
                        newValue = on ? "wake_up" : "sleep";
                        currentState = 2;
                        showLoadingDialog();
                    }
                    break;
                //夜晚模式
                case R.id.ep_view_toggle_night:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setICR(on, gid, "admin", "admin", 0);
                        newValue = String.valueOf(on);
                        currentState = 3;
                        showLoadingDialog();
                    }
                    break;
                //动态侦测灵敏度
                case R.id.ep_view_toggle_alarm:
                    // Motion detection needs a TF card. Without one a toast is shown and the
                    // toggle is forced back off.
                    if (hasCard) {
                        if (on) {
                            //打开动态侦测功能
                            EPCommonMethod.animateOpen(lr_alram_auto, Math.round(188 * EPApplication.getInstance().getDensity() + 0.5f));
                        } else {
                            EPCommonMethod.TxanimateClose(lr_alram_auto);
                        }
                        if (deviceInfoAll != null) {
                            // Turning detection on sends sensitivity "10" and turning it off sends
                            // "0". Push flag, schedule and area are copied from the cache.
                            deviceInfoService.setMotionDetection(Boolean.parseBoolean(deviceInfoAll.getDESC().getPush_alarm()), on ? "10" : "0", deviceInfoAll.getDESC().getDetecting_period(), deviceInfoAll.getDESC().getDetecting_area(), gid, "admin", "admin", 0);
                            newValue = on ? "10" : "0";
                            currentState = 7;
                            showLoadingDialog();
                        }
                    } else {
                        //设置TF卡错误
                        ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_set_sensity, 2000, R.style.anim_view, false);
                        tog_alarm.setToggleOff();
                    }
                    break;
                case R.id.ep_view_toggle_push:
                    if (deviceInfoAll != null) {
                        // The push toggle changes only the push flag and resends the cached
                        // sensitivity, schedule and area with it.
                        deviceInfoService.setMotionDetection(on, deviceInfoAll.getDESC().getSensitivity(), deviceInfoAll.getDESC().getDetecting_period(), deviceInfoAll.getDESC().getDetecting_area(), gid, "admin", "admin", 0);
                        newValue = String.valueOf(on);
                        currentState = 6;
                        showLoadingDialog();
                    }
                    break;
                //对讲音频提示音
                case R.id.ep_view_toggle_audio:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setTalkingNotice(on, gid, "admin", "admin", 0);
                        newValue = on ? "on" : "off";
                        currentState = 4;
                        showLoadingDialog();
                    }
                    break;
                //在看提示音
                case R.id.ep_view_toggle_video:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setWatchingNotice(on, gid, "admin", "admin", 0);
                        newValue = on ? "on" : "off";
                        currentState = 5;
                        showLoadingDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解码得到数据
     */
    private class EPCastRunnable implements Runnable {
        /**
         * Raw reply text from the device service, parsed as JSON. Despite the name it is not a
         * code.
         */
        private String resultCode;
        /**
         * Matches the currentState that was active when the reply arrived. It becomes the
         * message's what, so DeviceHandler picks the same branch.
         */
        private int controlType;

        EPCastRunnable(String resultCode, int ControlType) {
            this.resultCode = resultCode;
            this.controlType = ControlType;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            switch (controlType) {
                case 1:
                    try {
                        // Full-status replies shorter than 36 characters count as failure, as does
                        // any exception while parsing. Both show a toast and return without
                        // sending a message.
                        if (resultCode.length() < 36) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed, 0, R.style.anim_view, false);
                                }
                            });
                            deviceLoadingDialog.dismiss();
                            return;
                        }
                        // Parsing under gsonLock keeps concurrent runnables from using fromatGson
                        // at the same time.
                        gsonLock.lock();
                        JaldeZoDeviceInfoAll infoAll = fromatGson.fromJson(resultCode, JaldeZoDeviceInfoAll.class);
                        gsonLock.unlock();
                        message.what = 1;
                        message.obj = infoAll;
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed, 0, R.style.anim_view, false);
                            }
                        });
                        deviceLoadingDialog.dismiss();
                        return;
                    }
                    break;
                case 2:
                    // Every setting reply, states 2 to 9, 17 and 18, parses into JaldeZoResultDao.
                    // Only the message's what differs between them.
                    gsonLock.lock();
                    JaldeZoResultDao infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 2;
                    message.obj = infoAll;
                    break;
                case 3:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll1 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 3;
                    message.obj = infoAll1;
                    break;
                case 4:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll2 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 4;
                    message.obj = infoAll2;
                    break;
                case 5:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll3 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 5;
                    message.obj = infoAll3;
                    break;
                case 6:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll4 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 6;
                    message.obj = infoAll4;
                    break;
                case 7:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll5 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 7;
                    message.obj = infoAll5;
                    break;
                case 8:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll6 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 8;
                    message.obj = infoAll6;
                    break;
                case 9:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll7 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 9;
                    message.obj = infoAll7;
                    break;
                case 17:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll8 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 17;
                    message.obj = infoAll8;
                    break;
                case 18:
                    gsonLock.lock();
                    JaldeZoResultDao infoAll9 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = 18;
                    message.obj = infoAll9;
                    break;
            }
            // The parsed object goes to DeviceHandler, which applies it on the main thread.
            handler.sendMessage(message);
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭对话框,并且解绑服务
            dismissDialog();
            // On logout the service is unbound, so no further device replies reach this screen.
            unbindLocal();
        }
    };

    /**
     * 关闭所有对话框
     */
    private void dismissDialog() {
        // Each dialog is closed only if it exists and is showing. The upgrade prompt and TF-clear
        // dialogs are not included.
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
        }
        if (deviceLoadingDialog != null && deviceLoadingDialog.isShowing()) {
            deviceLoadingDialog.dismiss();
        }
        if (downLoadDialog != null && downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        if (wifiStatusDialog != null && wifiStatusDialog.isShowing()) {
            wifiStatusDialog.dismiss();
        }
    }

    /**
     * 请求云服务端最新的升级信息
     *
     * @param postStr 发送的串数据
     */
    private void requestNewVersion(String postStr) {
        // POSTs the version JSON to the version server with no extra headers, and listener handles
        // the reply.
        EPStringRequest request = new EPStringRequest(Request.Method.POST, EPResultCode.VERSION_REQUEST_URL, postStr, listener, null);
        //添加到请求队列
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 延时注册升级状态广播
     */
    private class LiveRunnable implements Runnable {

        @Override
        public void run() {
            // The manager may have been set to null by onDestroy, so the application context is
            // used to get it again.
            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            }
            // Registers deviceReceiver for "EP_DEVICE_STATUS_NOTIFACTION". A non-null intentFilter
            // is reused, and a new one is created when there is none.
            if (intentFilter == null) {
                intentFilter = new IntentFilter("EP_DEVICE_STATUS_NOTIFACTION");
                localBroadcastManager.registerReceiver(deviceReceiver, intentFilter);
            } else {
                localBroadcastManager.registerReceiver(deviceReceiver, intentFilter);
            }
        }
    }

}
