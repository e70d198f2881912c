/*
 * Shows and edits the settings of one panoramic camera identified by the uuid and gid extras.
 * Device-side settings go through a bound EPRemoteDeviceInfoService. Before each call the code
 * records in currentState which reply it expects. The single service callback reads currentState,
 * parses non-empty replies on the application executor through EPCastRunnable, and hands the
 * result to DeviceHandler, which updates the cached device info and the views. Server-side actions
 * go through Volley requests on the application request queue: share count, orientation matrix,
 * shutdown notice, device removal and firmware version lookup. When the screen closes it returns
 * the name, the TF-cleared flag, the matrix string and the camera status to its caller.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.CGI;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPAlertTurn;
import com.brinovio.eapilpanorama.dao.EPDownLoadTimeDao;
import com.brinovio.eapilpanorama.dao.EPPlayerMartixDao;
import com.brinovio.eapilpanorama.dao.EPShareCaremaInfo;
import com.brinovio.eapilpanorama.dao.EPShutDownDao;
import com.brinovio.eapilpanorama.dao.EPTypeBean;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVRequestDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVersionInfoDao;
import com.brinovio.eapilpanorama.dao.PlayerMatrixState;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.pickerview.Util;
import com.brinovio.eapilpanorama.services.EPRemoteDeviceInfoService;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmUpdateLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioPlayerType;
import com.brinovio.lib.BrinovioRender;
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

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPToggleButton;

/**该Activity是全景设备的具体设置界面，与量拓的SDK联动控制在线设备
 */
public class EPDeviceSettingActivity extends BrinovioActivity {

    /**
     * 头布局关闭按钮
     **/
    @ViewInject(id = R.id.ep_lr_sys_setting_close, click = "onClick")
    private RelativeLayout closeButton;

    /**
     * 设备重命名
     **/
    @ViewInject(id = R.id.epl_device_setting_name, click = "onClick")
    private LinearLayout btn_setName;

    /**
     * Filled from the "device_version" extra and from each version reply; set to newVersion once
     * an upgrade finishes.
     */
    @ViewInject(id = R.id.ep_img_device_setting_version)
    private TextView tx_current_version;

    /**
     * Shows either the "newest" text or the new-version text. Each place that changes it also sets
     * lr_update's clickability to match, so the upgrade row only responds while a newer version is
     * known.
     */
    @ViewInject(id = R.id.ep_img_device_setting_update)
    private TextView tx_version;

    /**
     * Re-set from panoName on every onResume through initView, and right away after a rename
     * result.
     */
    @ViewInject(id = R.id.ep_tx_pano_name_show)
    private TextView tx_pano_name;

    /**
     * Set from the type encoded in the matrix extra in initView, and from the wheel choice in
     * showSelector.
     */
    @ViewInject(id = R.id.ep_tx_pano_rotation_show)
    private TextView tx_rotation;
    
    /**
     * Shows one of the three labels "30s", "1min" or "2min", chosen by initDownloadTime or by the
     * wheel selector.
     */
    @ViewInject(id = R.id.ep_tx_pano_download_time)
    private TextView tx_download_time;

    /**
     * TF usage text built from the parsed used and total space, for example "512.0MB/30.0G", or
     * the empty-card string when the total is zero.
     */
    @ViewInject(id = R.id.ep_tx_tf_user_content)
    private TextView tx_tf_content;

    /**
     * Shows the number of users the camera is shared with, out of two, as "n/2".
     */
    @ViewInject(id = R.id.ep_tx_device_video_share_close)
    private TextView tx_share_open;

    /**
     * 删除按钮
     **/
    @ViewInject(id = R.id.ep_btn_delete_device, click = "onClick")
    private Button deleteButton;

    /**
     * Non-null only while deviceReceiver is registered by LiveRunnable. deviceReceiver sets it
     * back to null when it unregisters itself, and onDestroy checks it so that it only unregisters
     * a receiver that was registered. It is a different variable from the local filter created in
     * onCreate.
     */
    private IntentFilter intentFilter = null;

    /** 播放器矩阵状态相关信息记录 **/
    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();

    /** 用于字符串和对象的转换 **/
    private Gson gson = new Gson();

    /**
     * Read only by the rotation selector. When it is null, the upright entry is preselected.
     */
    private EPPlayerMartixDao martixDao = null;

    /**
     * Cached device state that every toggle and row handler depends on. Set-replies update it on
     * success, and on failure the toggles are restored from it. Most actions do nothing while it
     * is null.
     */
    private JaldeZoDeviceInfoAll deviceInfoAll = null;

    /**
     * Holds either the device info passed in by the caller or a pending copy with requested
     * motion-detection values. A set-sensitivity reply with a code of zero or more promotes it to
     * deviceInfoAll. When it is non-null at connect time, the full status fetch is skipped.
     */
    private JaldeZoDeviceInfoAll infoAll;

    /**
     * Backing list for the bottom wheel selector. It is created once and cleared before each
     * selector fills it, so positions in a click always index the current entries.
     */
    private ArrayList<EPTypeBean> mList;

    /**
     * Receives parsed device replies from EPCastRunnable. It also runs the delayed LiveRunnable
     * after a firmware download reaches 100 percent.
     */
    private DeviceHandler handler;

    /**
     * Tells the service callback how to interpret the next reply. Whatever value it holds when a
     * reply arrives decides the branch taken, so it must name the most recent request.
     */
    private int currentState = 0;

    /**
     * Value requested by the latest toggle. It is applied to deviceInfoAll only if the device
     * accepts it. Its forms differ by request: "on" or "off", "wake_up" or "sleep", "true" or
     * "false".
     */
    private String newValue = "";

    /**
     * Created in onServiceConnected. The version-response listener needs it to decode the reply,
     * and that reply is only requested after the service reports firmware info, so it exists by
     * then.
     */
    private RC4_Base64_encode_decode decoder;

    /**
     * True when the parsed total card space is non-zero. When it is false, the TF management row
     * shows the empty-card toast instead of the wipe dialog.
     */
    private boolean hasCard = false;
    /**
     * Cleared before a wipe request and set when the wipe reply succeeds. It is returned to the
     * caller as "clearTF" on every exit path.
     */
    private boolean hasClearCard = false;

    /**
     * Last share count received from the server. It is kept when a later reply has a non-zero
     * code.
     */
    private int shareCount = 0;
    
    /**
     * Index 0, 1 or 2 into the download-time entries 30s, 1min and 2min. The selector uses it to
     * preselect the current entry.
     */
    private int nowDownloadTime = 0;
    
    /**
     * Stored download-time record keyed by gid. It is loaded or created in initDownloadTime and
     * written back after each wheel choice.
     */
    private EPDownLoadTimeDao downLoadTimeDao;

    /**
     * 设备网络设置
     **/
    @ViewInject(id = R.id.epl_device_setting_rel, click = "onClick")
    private LinearLayout lr_resl;

    /**
     * Auto-calibration block. It is visible only while the cached camera status is "wake_up".
     */
    @ViewInject(id = R.id.epl_device_setting_auto)
    private LinearLayout epl_setting_auto;

    /**
     * 自动校准
     **/
    @ViewInject(id = R.id.epl_device_auto, click = "onClick")
    private LinearLayout lr_auto_calbrate;

    /**
     * 移动侦测
     **/
    @ViewInject(id = R.id.epl_device_motion, click = "onClick")
    private LinearLayout lr_motion;
    
    /**
     * Shows whether motion alarm is on: closed when sensitivity is missing, empty or at most zero,
     * open otherwise.
     */
    @ViewInject(id = R.id.ep_tx_pano_alarm_tog)
    private TextView tx_alarm;

    /**
     * 移动侦测灵敏度
     **/
    @ViewInject(id = R.id.epl_device_sensibility, click = "onClick")
    private LinearLayout lr_sensibility;

    /**
     * Level text produced by showSensity, or the name picked in the sensitivity wheel.
     */
    @ViewInject(id = R.id.ep_tx_pano_sensity)
    private TextView tx_sensity;
    
    /**
     * 设备视频分享
     */
    @ViewInject(id = R.id.epl_device_video_share, click = "onClick")
    private LinearLayout epl_viedio_share;
    
    /**
     * Opens the download-time wheel selector.
     */
    @ViewInject(id = R.id.epl_device_download_time, click = "onClick")
    private LinearLayout epl_download_time;

    /**
     * TF卡管理
     **/
    @ViewInject(id = R.id.epl_storage_card_management, click = "onClick")
    private LinearLayout lr_storage_card_management;
    
    /**
     * 设备固件升级
     **/
    @ViewInject(id = R.id.epl_device_setting_update, click = "onClick")
    private LinearLayout lr_update;

    /**
     * 设备旋转
     **/
    @ViewInject(id = R.id.epl_device_rotation, click = "onClick")
    private LinearLayout lr_device_rotation;

    /**
     * 设备在线/休眠
     **/
    @ViewInject(id = R.id.ep_view_toggle_pano)
    private EPToggleButton tog_pano;

    /**
     * 设备夜视模式
     **/
    @ViewInject(id = R.id.ep_view_toggle_night)
    private EPToggleButton tog_night;

    /**
     * 设备声音提示
     **/
    @ViewInject(id = R.id.ep_view_toggle_audio)
    private EPToggleButton tog_audio;

    /**
     * 设备视频提示
     **/
    @ViewInject(id = R.id.ep_view_toggle_video)
    private EPToggleButton tog_video;
    
    /**
     * 时间戳设置
     */
    @ViewInject(id = R.id.ep_view_toggle_timestamp)
    private EPToggleButton tog_timeStamp;

    /**
     * 设备固件版本
     **/
    private String device_version;

    /**
     * 删除设备对话框
     **/
    private AppleDialog delDialog;
    
    /**
     * Built once on the first tap of the TF row, with a listener that runs the wipe.
     */
    private AppleDialog delTFDialog;

    /**
     * 要升级的新版本
     **/
    private String newVersion;

    /**
     * 服务器传回的版本信息
     **/
    private JaldeZoVersionInfoDao remoteVersionDao;

    /**
     * 请求新版本的参数
     **/
    private JaldeZoVRequestDao versionReqDao;

    /**
     * 传递过来的UUID参数
     **/
    private String uuid;

    /**
     * Device name from the "name" extra. It is replaced by a rename result and returned as "dev".
     */
    private String panoName;

    /**
     * Device id passed to every service call. It is also the key for the download-time record and
     * the timestamp preference, it must match the serial read over the LAN before auto-calibration
     * proceeds, and it filters upgrade-status broadcasts.
     */
    private String gid;

    /**
     * Shared busy dialog. Cancelling it finishes the activity.
     */
    private EPDeviceLoadingDialog deviceLoadingDialog;

    /**
     * Device LAN address taken from the cached info during auto-calibration and returned as
     * "localIp".
     */
    private String localIp = null;

    /**
     * Non-null while bound. unbindLocal clears it, so a second unbind, for example logout followed
     * by onDestroy, is skipped.
     */
    private ServiceConnection infoConnection;

    /**
     * Null until onServiceConnected runs. Code paths that start requests check it in most places.
     */
    private EPRemoteDeviceInfoService deviceInfoService;

    /**
     * Used and total card space as parsed numbers, with the two-character unit suffix stripped
     * before parsing.
     */
    private float userspace;
    private float totle;

    /**
     * Parser used only by EPCastRunnable on executor threads. The lock is held around each
     * fromJson call on it.
     */
    private Gson fromatGson;
    private Lock gsonLock;

    /**
     * Progress dialog for the firmware download. It is cleared when progress hits 100.
     */
    private EPFirmDownLoadDialog downLoadDialog;

    /**
     * Shown when deviceReceiver gets a success status for this gid.
     */
    private EPFirmUpdateLoadingDialog successDialog;
    
    /**
     * Shown once the download reaches 100 percent. It is dismissed by LiveRunnable or
     * deviceReceiver.
     */
    private EPFirmUpdateLoadingDialog resultDialog;

    /**
     * Shown by onUpgradeFailed. It can be closed by touching outside it.
     */
    private EPFirmUpdateLoadingDialog loadingDialog;

    /**
     * Confirmation dialog for a firmware upgrade, built once and not cancelable.
     */
    private AppleDialog showDlg;
    
    /**
     * 局域网环境提示对话框
     **/
    private EPNotifyCommonDialog wifiCommonDialog;
    
    /**
     * 进行本地广播的操作
     **/
    private LocalBroadcastManager localBroadcastManager;
    
    /**
     * 全景播放视图的id
     **/
    private int brinovioRenderId;

    /**
     * Posted 60 seconds after the download completes. It is removed in onDestroy if still pending.
     */
    private LiveRunnable liveRunnable;
    
    /**
     * 画面旋转矩阵
     */
    private String matrix;
    
    /**
     * Parses one service reply off the main thread and forwards the typed result to the handler.
     * The message code it uses is the control type captured when the runnable was created, not the
     * current currentState.
     */
    private class EPCastRunnable implements Runnable {
        private String resultCode;
        private int controlType;

        EPCastRunnable(String resultCode, int controlType) {
            this.resultCode = resultCode;
            this.controlType = controlType;
        }

        @Override
        public void run() {

            // On the default branch the message goes out with no payload.
            Message message = Message.obtain();
            switch (controlType) {
            case EPRemoteDeviceInfoService.EP_GET_CAMERA_STATUS:
                try {
                    // Status replies shorter than 36 characters count as failure. The user sees
                    // the failure toast on the UI thread, and no message is sent.
                    if (resultCode.length() < 36) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        });
                        return;
                    }
                    // The shared parser is used under gsonLock because several of these runnables
                    // can run at once on the executor.
                    gsonLock.lock();
                    JaldeZoDeviceInfoAll deviceInfoAll = fromatGson.fromJson(resultCode, JaldeZoDeviceInfoAll.class);
                    gsonLock.unlock();
                    message.what = EPRemoteDeviceInfoService.EP_GET_CAMERA_STATUS;
                    message.obj = deviceInfoAll;
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });
                    return;
                }
                break;
            // Every set, wipe and unbind reply has the same shape: a result object whose code the
            // handler compares with zero.
            case EPRemoteDeviceInfoService.EP_SET_CAMERA_STATUS:
                gsonLock.lock();
                JaldeZoResultDao resultDao = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                gsonLock.unlock();
                message.what = EPRemoteDeviceInfoService.EP_SET_CAMERA_STATUS;
                message.obj = resultDao;
                break;
            case EPRemoteDeviceInfoService.EP_SET_CAMERA_ICR:
                gsonLock.lock();
                JaldeZoResultDao resultDao3 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                gsonLock.unlock();
                message.what = EPRemoteDeviceInfoService.EP_SET_CAMERA_ICR;
                message.obj = resultDao3;
                break;
            case EPRemoteDeviceInfoService.EP_SET_TALKING_NOTICE:
                gsonLock.lock();
                JaldeZoResultDao resultDao4 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                gsonLock.unlock();
                message.what = EPRemoteDeviceInfoService.EP_SET_TALKING_NOTICE;
                message.obj = resultDao4;
                break;
            case EPRemoteDeviceInfoService.EP_SET_WATCHING_NOTICE:
                gsonLock.lock();
                JaldeZoResultDao resultDao5 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                gsonLock.unlock();
                message.what = EPRemoteDeviceInfoService.EP_SET_WATCHING_NOTICE;
                message.obj = resultDao5;
                break;
            case EPRemoteDeviceInfoService.EP_SET_SENSITY:
                gsonLock.lock();
                JaldeZoResultDao resultDao6 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                gsonLock.unlock();
                message.what = EPRemoteDeviceInfoService.EP_SET_SENSITY;
                message.obj = resultDao6;
                break;
            case EPRemoteDeviceInfoService.EP_DELETE_TF:
                gsonLock.lock();
                JaldeZoResultDao resultDao17 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                gsonLock.unlock();
                message.what = EPRemoteDeviceInfoService.EP_DELETE_TF;
                message.obj = resultDao17;
                break;
            case EPRemoteDeviceInfoService.EP_DELETE_DEVICE:
                gsonLock.lock();
                JaldeZoResultDao resultDao18 = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                gsonLock.unlock();
                message.what = EPRemoteDeviceInfoService.EP_DELETE_DEVICE;
                message.obj = resultDao18;
                break;
            default:
                break;
            }
            // Hands the typed result to DeviceHandler, which applies it to the views and the
            // cached info.
            handler.sendMessage(message);
        }

    }

    /**
     * Applies parsed device replies to the activity. For set-requests it either commits newValue
     * into deviceInfoAll or restores the toggle from deviceInfoAll.
     */
    private static class DeviceHandler extends BrinovioWeakHandler<EPDeviceSettingActivity> {

        DeviceHandler(EPDeviceSettingActivity context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // No owner means the activity is gone, so the message is dropped.
            final EPDeviceSettingActivity context = getOwner();
            if (context == null) {
                return;
            }
            // The busy dialog stays up for a device unbind, because the removal continues with a
            // server request whose listener hides it.
            if (msg.what != EPRemoteDeviceInfoService.EP_DELETE_DEVICE) {
                context.hideLoadingDialog();
            }
            switch (msg.what) {
            case EPRemoteDeviceInfoService.EP_GET_CAMERA_STATUS:
                // The fetched status replaces the cached info, and the same fill-in steps as in
                // onCreate follow.
                context.deviceInfoAll = (JaldeZoDeviceInfoAll) msg.obj;
                // 填充数据
                if (context.deviceInfoAll != null) {
                    // The unit is assumed to be the last two characters. For example "512MB"
                    // becomes 512.0 and "29.7GB" becomes 29.7, and the used-space suffix then
                    // picks the label.
                    String used_space = context.deviceInfoAll.getDESC().getUsed_space();
                    String total_space = context.deviceInfoAll.getDESC().getTotal_space();
                    context.userspace = Float.valueOf(used_space.substring(0, used_space.length() - 2));
                    context.totle = Float.valueOf(total_space.substring(0, total_space.length() - 2));
                    // A total of zero means no card. The empty text is shown and card management
                    // is disabled.
                    if (context.totle == 0) {
                        /** 显示TF的使用情况 **/
                        context.tx_tf_content.setText(R.string.ep_tf_empty);
                        context.hasCard = false;
                    } else {
                        // "MB" gives "512.0MB/30.0G", "KB" counts as 0MB, and anything else is
                        // treated as gigabytes. Math.rint rounds half to even before display.
                        if (used_space.contains("MB")) {
                            context.tx_tf_content.setText(Math.rint(context.userspace) + "MB/" + Math.rint(context.totle) + "G");
                        } else if (used_space.contains("KB")) {
                            context.tx_tf_content.setText("0MB/" + Math.rint(context.totle) + "G");
                        } else {
                            context.tx_tf_content.setText(Math.rint(context.userspace) + "G/" + Math.rint(context.totle) + "G");
                        }
                        context.hasCard = true;
                    }
                }
                // A code of -1 means the device reported an error, so the toggles keep their
                // current state.
                if (context.deviceInfoAll != null && context.deviceInfoAll.getCODE() != -1) {
                    if (context.deviceInfoAll.getDESC().getCamera_status().equals("wake_up")) {
                        // An awake camera restarts the service session for this gid, unless the
                        // application reports an update is in progress for it.
                        if(context.deviceInfoService!=null&&!EPApplication.getInstance().isEnableUpdate(context.gid)){
                            context.deviceInfoService.start(context.gid, "admin", "admin", 0);
                        }
                        context.tog_pano.setToggleOn();
                        context.epl_setting_auto.setVisibility(View.VISIBLE);
                    } else {
                        context.tog_pano.setToggleOff();
                        context.epl_setting_auto.setVisibility(View.GONE);
                    }
                    if (context.deviceInfoAll.getDESC().getTalking_notice().equals("on")) {
                        context.tog_audio.setToggleOn();
                    }
                    if (context.deviceInfoAll.getDESC().getWatching_notice_status().equals("on")) {
                        context.tog_video.setToggleOn();
                    }
                    if (context.deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                        context.tog_night.setToggleOn();
                    }
                    // An empty or missing sensitivity skips showSensity, which would otherwise
                    // fail parsing. For example "0" shows alarm closed and "6" shows open and the
                    // middle level.
                    if (context.deviceInfoAll.getDESC().getSensitivity() == null || context.deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                        context.tx_alarm.setText(R.string.ep_alarm_close);
                    } else {
                        if (Integer.parseInt(context.deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                            context.tx_alarm.setText(R.string.ep_alarm_close);
                        } else {
                            context.tx_alarm.setText(R.string.ep_alram_open);
                        }
                        context.showSensity();
                    }
                }
                // Listeners are attached again after the states above have been applied.
                context.tog_night.setOnToggleChanged(context.onToggleChangedListener);
                context.tog_pano.setOnToggleChanged(context.onToggleChangedListener);
                context.tog_audio.setOnToggleChanged(context.onToggleChangedListener);
                context.tog_video.setOnToggleChanged(context.onToggleChangedListener);
                break;
            case EPRemoteDeviceInfoService.EP_SET_CAMERA_STATUS:
                // Camera wake/sleep reply. A non-zero code restores the toggle and the calibration
                // block from the cached status.
                JaldeZoResultDao resultDao1 = (JaldeZoResultDao) msg.obj;
                if (resultDao1.getCODE() != 0) {
                    ShowToast.makeTextAnim(context, R.string.ep__tx_set_viedio_fail, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    if (context.deviceInfoAll != null) {
                        if (context.deviceInfoAll.getDESC().getCamera_status().equals("sleep")) {
                            context.tog_pano.setToggleOff();
                            context.epl_setting_auto.setVisibility(View.GONE);
                        } else {
                            context.tog_pano.setToggleOn();
                            context.epl_setting_auto.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // On success other screens are told the new state through a local broadcast
                    // that carries newValue as "isWake".
                    if (context.localBroadcastManager != null) {
                        Intent intent = new Intent("EP_SWITCH_CAMERA_STATUS");
                        intent.putExtra("isWake", context.newValue);
                        context.localBroadcastManager.sendBroadcast(intent);
                    }
                    if (context.deviceInfoAll != null) {
                        context.deviceInfoAll.getDESC().setCamera_status(context.newValue);
                        if (context.newValue.equals("wake_up")) {
                            if (context.epl_setting_auto.getVisibility() != View.VISIBLE) {
                                context.epl_setting_auto.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (context.epl_setting_auto.getVisibility() == View.VISIBLE) {
                                context.epl_setting_auto.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case EPRemoteDeviceInfoService.EP_SET_CAMERA_ICR:
                // Night-mode reply. A failure restores the toggle from the cached ICT status.
                JaldeZoResultDao resultDao2 = (JaldeZoResultDao) msg.obj;
                if (resultDao2.getCODE() != 0) {
                    ShowToast.makeTextAnim(context, R.string.ep_tx_set_night_mode_fail, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    if (context.deviceInfoAll != null) {
                        if (!context.deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                            context.tog_night.setToggleOff();
                        } else {
                            context.tog_night.setToggleOn();
                        }
                    }
                } else {
                    if (context.deviceInfoAll != null) {
                        // The toggle sends "true" or "false". The cache stores "auto" for true and
                        // "color" for false, matching the value tested when filling the toggle.
                        context.deviceInfoAll.getDESC().setIct_status(context.newValue.equals("true") ? "auto" : "color");
                    }
                }
                break;
            case EPRemoteDeviceInfoService.EP_SET_TALKING_NOTICE:
                // Voice-notice reply. A failure restores the toggle from the cached "on" or "off"
                // value.
                JaldeZoResultDao resultDao3 = (JaldeZoResultDao) msg.obj;
                if (resultDao3.getCODE() != 0) {
                    ShowToast.makeTextAnim(context, R.string.ep_tx_set_voice_reminder_fail, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    if (context.deviceInfoAll != null) {
                        if (context.deviceInfoAll.getDESC().getTalking_notice().equals("off")) {
                            context.tog_audio.setToggleOff();
                        } else {
                            context.tog_audio.setToggleOn();
                        }
                    }
                } else {
                    if (context.deviceInfoAll != null) {
                        context.deviceInfoAll.getDESC().setTalking_notice(context.newValue);
                    }
                }
                break;
            case EPRemoteDeviceInfoService.EP_SET_WATCHING_NOTICE:
                // Watching-notice reply. A failure restores the toggle, and success caches "on" or
                // "off".
                JaldeZoResultDao resultDao4 = (JaldeZoResultDao) msg.obj;
                if (resultDao4.getCODE() != 0) {
                    ShowToast.makeTextAnim(context, R.string.ep_tx_set_look_reminder_fail, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    if (context.deviceInfoAll != null) {
                        if (context.deviceInfoAll.getDESC().getWatching_notice_status().equals("off")) {
                            context.tog_video.setToggleOff();
                        } else {
                            context.tog_video.setToggleOn();
                        }
                    }
                } else {
                    if (context.deviceInfoAll != null) {
                        context.deviceInfoAll.getDESC().setWatching_notice_status(context.newValue);
                    }
                }
                break;
            case EPRemoteDeviceInfoService.EP_SET_SENSITY:
                // Only a code of zero or more adopts the pending copy. On failure deviceInfoAll is
                // unchanged, so the refresh below shows the old sensitivity again.
                JaldeZoResultDao resultDao5 = (JaldeZoResultDao) msg.obj;
                if (resultDao5.getCODE() >= 0) {
                    context.deviceInfoAll = context.infoAll;
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.hideLoadingDialog();
                        if (context.deviceInfoAll != null) {
                            if (context.deviceInfoAll.getDESC().getSensitivity() == null || context.deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                                context.tx_alarm.setText(R.string.ep_alarm_close);
                            } else {
                                if (Integer.parseInt(context.deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                                    context.tx_alarm.setText(R.string.ep_alarm_close);
                                } else {
                                    context.tx_alarm.setText(R.string.ep_alram_open);
                                }
                                context.showSensity();
                            }
                        }
                    }
                });
                break;
            // For message code 17, a zero result code marks the card as cleared and shows zero
            // used space against the parsed total, for example "0MB/29.7G".
            case 17 :
                JaldeZoResultDao resultDao6 = (JaldeZoResultDao) msg.obj;
                if(resultDao6.getCODE() != 0){
                    ShowToast.makeTextAnim(context, R.string.ep_tx_delete_TF_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }else{
                    context.hasClearCard = true;
                    context.tx_tf_content.setText("0MB/" + context.totle + "G");
                    ShowToast.makeTextAnim(context, R.string.ep_tx_delete_TF_success, 0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                }
                break;
            case EPRemoteDeviceInfoService.EP_DELETE_DEVICE:
                // Device unbind reply. Success goes on to remove the camera on the server, and the
                // busy dialog stays until ResponseListener hides it.
                JaldeZoResultDao reslutDao7 = (JaldeZoResultDao) msg.obj;
                if (reslutDao7.getCODE() != 0) {
                    ShowToast.makeTextAnim(context, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    context.hideLoadingDialog();
                } else {
                    try {
                        // Throws when the authorization token cannot be built. The catch hides the
                        // busy dialog and shows the failure toast.
                        context.deleteDeviceByUUID();
                    } catch (NoSuchAlgorithmException e) {
                        context.hideLoadingDialog();
                        ShowToast.makeTextAnim(context, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    }
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Reads the launch extras, fills the views either from a passed-in device info or by showing
     * the busy dialog, and creates the parser, lock and handler. Only then does it bind the
     * service, because service callbacks need all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_device_setting);

        // The "renderId" extra falls back to -1 when absent. initView then looks up a render with
        // that id.
        uuid = getIntent().getStringExtra("uuid");
        panoName = getIntent().getStringExtra("name");
        gid = getIntent().getStringExtra("gid");
        device_version = getIntent().getStringExtra("device_version");
        boolean isNew = getIntent().getBooleanExtra("isNew", false);
        newVersion = getIntent().getStringExtra("new_version");
        boolean isShow = getIntent().getBooleanExtra("show_time", false);
        matrix = getIntent().getStringExtra("matrix");
        brinovioRenderId = getIntent().getIntExtra("renderId", -1);
        // Dots become underscores before display, so "1.2.3" is shown as "1_2_3".
        if (newVersion != null && !newVersion.isEmpty()) {
            newVersion = newVersion.replace(".", "_");
        }

        // The update row stays disabled when the caller says the firmware is new, or when no new
        // version was passed.
        if (isNew || newVersion == null || newVersion.isEmpty()) {
            tx_version.setText(R.string.ep_tx_pano_device_newest);
            lr_update.setClickable(false);
        } else {
            tx_version.setText(getResources().getString(R.string.ep_tx_new_grade, newVersion));
            lr_update.setClickable(true);
        }
        if (device_version != null) {
            tx_current_version.setText(device_version);
        }
        // The "show_time" extra sets the timestamp toggle's starting state. The toggle itself only
        // changes local display.
        if(isShow){
            tog_timeStamp.setToggleOn();
        }
        // With device info passed in, the views are filled right away and onServiceConnected skips
        // the remote status fetch.
        if (getIntent().getSerializableExtra("infoAll") != null) {
            infoAll = (JaldeZoDeviceInfoAll) getIntent().getSerializableExtra("infoAll");
            deviceInfoAll = infoAll;
            // 填充数据
            if (deviceInfoAll != null) {
                String used_space = deviceInfoAll.getDESC().getUsed_space();
                String total_space = deviceInfoAll.getDESC().getTotal_space();
                userspace = Float.valueOf(used_space.substring(0, used_space.length() - 2));
                totle = Float.valueOf(total_space.substring(0, total_space.length() - 2));
                if (totle == 0) {
                    /** 显示TF的使用情况 **/
                    tx_tf_content.setText(R.string.ep_tf_empty);
                    hasCard = false;
                } else {
                    if (used_space.contains("MB")) {
                        tx_tf_content.setText(Math.rint(userspace) + "MB/" + Math.rint(totle) + "G");
                    } else if (used_space.contains("KB")) {
                        tx_tf_content.setText("0MB/" + Math.rint(totle) + "G");
                    } else {
                        tx_tf_content.setText(Math.rint(userspace) + "G/" + Math.rint(totle) + "G");
                    }
                    hasCard = true;
                }
            }
            // Same fill-in rules as the status handler. A device code of -1 leaves the toggles
            // untouched.
            if (deviceInfoAll != null && deviceInfoAll.getCODE() != -1) {
                if (deviceInfoAll.getDESC().getCamera_status().equals("wake_up")) {
                    if (deviceInfoService != null) {
                        deviceInfoService.start(gid, "admin", "admin", 0);
                    }
                    tog_pano.setToggleOn();
                    epl_setting_auto.setVisibility(View.VISIBLE);
                } else {
                    tog_pano.setToggleOff();
                    epl_setting_auto.setVisibility(View.GONE);
                }
                if (deviceInfoAll.getDESC().getTalking_notice().equals("on")) {
                    tog_audio.setToggleOn();
                }
                if (deviceInfoAll.getDESC().getWatching_notice_status().equals("on")) {
                    tog_video.setToggleOn();
                }
                if (deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                    tog_night.setToggleOn();
                }
                if (deviceInfoAll.getDESC().getSensitivity() == null || deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                    tx_alarm.setText(R.string.ep_alarm_close);
                } else {
                    if (Integer.parseInt(deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                        tx_alarm.setText(R.string.ep_alarm_close);
                    } else {
                        tx_alarm.setText(R.string.ep_alram_open);
                    }
                    showSensity();
                }
            }
        } else {
            // Without passed-in info, the busy dialog stays until the status reply arrives after
            // the service connects.
            showLoadingDialog();
        }

        // All five toggles share one listener, which switches on the view id.
        tog_night.setOnToggleChanged(onToggleChangedListener);
        tog_pano.setOnToggleChanged(onToggleChangedListener);
        tog_audio.setOnToggleChanged(onToggleChangedListener);
        tog_video.setOnToggleChanged(onToggleChangedListener);
        tog_timeStamp.setOnToggleChanged(onToggleChangedListener);
        // The logout broadcast, which this activity also sends after removing the camera,
        // dismisses dialogs and unbinds the service.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, intentFilter);
        // Created before bindLocal because the service callback can post work that uses the lock,
        // the parser and the handler.
        gsonLock = new ReentrantLock();
        fromatGson = new Gson();
        handler = new DeviceHandler(this);
        /** 绑定服务 **/
        bindLocal();
    }

    /**
     * Dismisses dialogs before unbinding, then removes receivers and any pending LiveRunnable so
     * that nothing touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        dismissDialog();
        unbindLocal();
        // The logout receiver registered in onCreate is removed unconditionally here, since the
        // field is always non-null.
        if (localBroadcastManager != null && locaBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }
        // The upgrade-status receiver is removed only while intentFilter marks it as registered.
        if(localBroadcastManager != null && intentFilter != null){
            localBroadcastManager.unregisterReceiver(deviceReceiver);
            localBroadcastManager = null;
        }
        if(handler != null &&liveRunnable != null){
            handler.removeCallbacks(liveRunnable);
        }
        // Drops the reference to the callback. The service was already told about this object in
        // onServiceConnected.
        callback = null;
        super.onDestroy();
    }

    /**
     * Single callback for replies, firmware info and upgrade events from the service. Empty
     * replies are handled as failures on the UI thread, and non-empty ones are parsed on the
     * executor.
     */
    private EPRemoteDeviceInfoService.EPDeviceInfoCallback callback = new EPRemoteDeviceInfoService.EPDeviceInfoCallback() {
        @Override
        public void onDeviceResult(String resultCode) {
            // The branch is chosen by currentState at the time the reply arrives, not by anything
            // in the reply.
            switch (currentState) {
            case EPRemoteDeviceInfoService.EP_GET_CAMERA_STATUS:
                // A non-empty reply is parsed off the main thread. A short or malformed one still
                // ends as a failure toast inside EPCastRunnable.
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_GET_CAMERA_STATUS));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });
                }
                break;
            case EPRemoteDeviceInfoService.EP_SET_CAMERA_STATUS: // camera_status
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_SET_CAMERA_STATUS));
                } else {
                    // An empty reply means no confirmation, so the toggle and calibration block go
                    // back to the cached camera status.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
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
            case EPRemoteDeviceInfoService.EP_SET_CAMERA_ICR:
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_SET_CAMERA_ICR));
                } else {
                    // The night toggle is restored from the cached ICT status, where only "auto"
                    // means on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            if (deviceInfoAll != null) {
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
            case EPRemoteDeviceInfoService.EP_SET_TALKING_NOTICE:
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_SET_TALKING_NOTICE));
                } else {
                    // The voice toggle is restored from the cached value, and anything other than
                    // "off" counts as on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            if (deviceInfoAll != null) {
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
            case EPRemoteDeviceInfoService.EP_SET_WATCHING_NOTICE:
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_SET_WATCHING_NOTICE));
                } else {
                    // The watching toggle is restored the same way, and anything other than "off"
                    // counts as on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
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
            case EPRemoteDeviceInfoService.EP_SET_SENSITY:
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_SET_SENSITY));
                } else {
                    // The alarm and sensitivity labels are redrawn from the cached info, undoing
                    // the name already written by the wheel click.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            if (deviceInfoAll != null) {
                                if (deviceInfoAll.getDESC().getSensitivity() == null || deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                                    tx_alarm.setText(R.string.ep_alarm_close);
                                } else {
                                    if (Integer.parseInt(deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                                        tx_alarm.setText(R.string.ep_alarm_close);
                                    } else {
                                        tx_alarm.setText(R.string.ep_alram_open);
                                    }
                                    showSensity();
                                }
                            }
                        }
                    });
                }
                break;
            case EPRemoteDeviceInfoService.EP_DELETE_TF:
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_DELETE_TF));
                }else{
                    // An empty wipe reply only gives the failure toast, and hasClearCard stays
                    // false.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });
                }
                break;
            case EPRemoteDeviceInfoService.EP_DELETE_DEVICE:
                if (!resultCode.isEmpty()) {
                    EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(resultCode, EPRemoteDeviceInfoService.EP_DELETE_DEVICE));
                } else {
                    // An empty unbind reply leaves the device bound and ends the removal here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    });
                }
                break;
            default:
                break;
            }
        }

        // Firmware details from the service start a server version lookup. Both the hardware
        // version and the release time must be present, otherwise nothing is sent.
        @Override
        public void onDeviceInfo(final FirmwareVersionBean versionBean) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (versionBean != null) {
                        if (versionReqDao == null) {
                            versionReqDao = new JaldeZoVRequestDao();
                        }
                        // A blank hardware version or release time stops here, leaving the version
                        // views as they were.
                        if (versionBean.getHDVersion() == null || versionBean.getHDVersion().isEmpty() || versionBean.getReleaseTime() == null
                                || versionBean.getReleaseTime().isEmpty()) {
                            return;
                        }
                        versionReqDao.setAppCom(versionBean.getAppCom());
                        versionReqDao.setHDVersion(versionBean.getHDVersion());
                        versionReqDao.setReleaseTime(versionBean.getReleaseTime());
                        versionReqDao.setSolCom(versionBean.getSolCom());
                        // The request body is the four copied fields serialized by the plain Gson
                        // instance.
                        requestNewVersion(gson.toJson(versionReqDao));
                        tx_current_version.setText(device_version);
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
                        // Percent rounded to the nearest integer. For example 512 of 2048 bytes
                        // gives 25.
                        int downLoad = Math.round((float) (sender.currentLength) * 1.0f / (float) (sender.totalSize) * 100.0f);
                        downLoadDialog.updateLoading(downLoad);
                        // At exactly 100 the download dialog closes, the keep-alive is stopped,
                        // and the result dialog appears.
                        if (downLoad == 100) {
                            if(downLoadDialog != null){
                                downLoadDialog.dismiss();
                                downLoadDialog = null;
                            }
                            if (deviceInfoService != null) {
                                deviceInfoService.closeKeepAlive();
                                deviceInfoService.stopUpgradeDevice(true);
                            }
                            resultDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, true, false);
                            resultDialog.show();
                            // The views show the new version as soon as the transfer completes,
                            // before the device confirms.
                            tx_current_version.setText(newVersion);
                            tx_version.setText(R.string.ep_tx_pano_device_newest);
                            lr_update.setClickable(false);
                            if(liveRunnable == null){
                                liveRunnable = new LiveRunnable();
                            }
                            // After 60000 ms, which is one minute, LiveRunnable starts listening
                            // for the device's status broadcast.
                            handler.postDelayed(liveRunnable, 60000);
                        }
                    }
                }
            });
        }

        @Override
        public void onUpgradeStatus(final int status) {
            // 收到该状态时重新加载设备信息
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the status code defined in EPResultCode triggers a reload of device
                    // info. Other statuses are ignored.
                    if(status == EPResultCode.loadDeviceInfo){
                        deviceInfoService.loadDeviceInfo();
                    }
                }
            });
        }

        @Override
        public void onUpgradeFailed(int controlType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceInfoService != null) {
                        deviceInfoService.closeKeepAlive();
                        deviceInfoService.stopUpgradeDevice(true);
                    }
                    if (successDialog != null) {
                        successDialog.dismiss();
                        successDialog = null;
                    }
                    if(resultDialog != null){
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
    };

    /**
     * The back key sets the same result as the close button but does not consume the event, so the
     * default handling still closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("dev", panoName);
            intent.putExtra("type", 0);
            intent.putExtra("clearTF", hasClearCard);
            intent.putExtra("matrix", matrix);
            // "isClose" is only added when the cached camera status exists.
            if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getCamera_status() != null) {
                intent.putExtra("isClose", deviceInfoAll.getDESC().getCamera_status());
            }
            setResult(Activity.RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches row and button taps by view id. Several branches ignore taps that come too fast.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ep_lr_sys_setting_close:
            // 关闭自己
            if(EPNoFastClickUtils.isFastClick()){
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            intent.putExtra("dev", panoName);
            intent.putExtra("clearTF", hasClearCard);
            intent.putExtra("matrix", matrix);
            if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getCamera_status() != null) {
                intent.putExtra("isClose", deviceInfoAll.getDESC().getCamera_status());
            }
            setResult(Activity.RESULT_OK, intent);
            // Type 0 in the result means a plain close. Auto-calibration returns type 1 instead.
            finish();
            break;
        case R.id.epl_device_setting_name:
            // 设备重命名
            if(EPNoFastClickUtils.isFastClick()){
                return;
            }
            Intent intentName = new Intent(EPDeviceSettingActivity.this, EPNamedCUActivity.class);
            intentName.putExtra("uuid", uuid);
            intentName.putExtra("type", 1);
            intentName.putExtra("devName", tx_pano_name.getText().toString().trim());
            // The rename result comes back as request 1 with the new name under "dev".
            startActivityForResult(intentName, 1);
            break;
        case R.id.ep_btn_delete_device:
            // The delete dialog is built once. Its doCancel branch runs the unbind.
            if (delDialog == null) {
                delDialog = new AppleDialog(EPDeviceSettingActivity.this, R.string.ep_tx_if_delete_camera, R.string.ep_tx_delete, R.string.ep_tx_cancel, "");
                delDialog.setCanceledOnTouchOutside(false);
                delDialog.setBold(true);
                delDialog.setFirstColor(R.color.red);
                delDialog.setClicklistener(delCameraCallback);
            }
            delDialog.show();
            break;
        case R.id.epl_device_rotation:
            // 设备旋转选择弹窗
            showSelector(R.id.epl_device_rotation);
            break;
        case R.id.epl_device_setting_rel:
            // 设备配置网络
            if (deviceInfoAll != null) {
                String ssid = deviceInfoAll.getDESC().getSsid();
                String wifi_quality = deviceInfoAll.getDESC().getWifi_quality();
                String localIP = deviceInfoAll.getDESC().getLocalIP();

                Intent wIntent = new Intent(EPDeviceSettingActivity.this, EPWIFISettingActivity.class);
                wIntent.putExtra("wifi_name", ssid);
                wIntent.putExtra("wifi_quality", wifi_quality);
                wIntent.putExtra("wifi_ip", localIP);
                
                startActivity(wIntent);
            }
            break;
        case R.id.epl_device_setting_update:
            // 设备固件升级
            if (showDlg == null) {
                showDlg = new AppleDialog(EPDeviceSettingActivity.this, R.string.ep_tx_upgrade_camera, R.string.ep_tx_upgrade, R.string.ep_tx_cancel, "");
                showDlg.setFirstColor(R.color.ep_theme_color);
                showDlg.setCancelable(false);
                showDlg.setCanceledOnTouchOutside(false);
                showDlg.setSecondColor(R.color.red);
                showDlg.setClicklistener(new DeviceClickListener());
            }
            showDlg.show();
            break;
        case R.id.epl_device_auto:
            // 跳转设备自校验界面
            if(EPNoFastClickUtils.isFastClick()){
                return;
            }
            // The busy dialog is shown before the check. Every path out of the check either closes
            // the screen or hides it in showDisableAutoDialog.
            showLoadingDialog();
            vertifyAutoCalibrate();
            break;
        case R.id.epl_device_motion:
            // 跳转移动侦测设置界面
            if(EPNoFastClickUtils.isFastClick()){
                return;
            }
            // The alarm screen gets the cached info, and its edited copy comes back as request 4.
            Intent alarmIntent = new Intent(this, EPActicityAlarmSetting.class);
            alarmIntent.putExtra("info", deviceInfoAll);
            alarmIntent.putExtra("gid", gid);
            startActivityForResult(alarmIntent, 4);
            break;
        case R.id.epl_device_video_share:
            // 设备视频分享
            Intent shareIntent = new Intent(this, EPActivityVidioShare.class);
            shareIntent.putExtra("uuid", uuid);
            startActivity(shareIntent);
            break;
        case R.id.epl_device_download_time:
            // 下载录像时长
            showSelector(R.id.epl_device_download_time);
            break;
        case R.id.epl_device_sensibility:
            showSelector(R.id.epl_device_sensibility);
            break;
        case R.id.epl_storage_card_management:
            //TF卡片管理
            if(EPNoFastClickUtils.isFastClick()){
                return;
            }
            // With no card detected, the toast lasts 2000 ms and no dialog opens.
            if(!hasCard){
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this,R.string.ep_tf_empty,2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                return;
            }
            if(delTFDialog == null){
                delTFDialog = new AppleDialog(EPDeviceSettingActivity.this,R.string.ep_tx_if_delete_local,R.string.ep_tx_clearall_tf,R.string.cancel,"");
                delTFDialog.setCanceledOnTouchOutside(false);
                delTFDialog.setFirstColor(R.color.red);
                // doConfirm only closes the dialog. doCancel performs the wipe.
                delTFDialog.setClicklistener(new AppleDialog.ClickListenerInterface() {
                    
                    @Override
                    public void doConfirm() {
                        if(delTFDialog != null){
                            delTFDialog.dismiss();
                        }
                    }
                    
                    @Override
                    public void doCancel() {
                        if(delTFDialog != null){
                            delTFDialog.dismiss();
                        }
                        showLoadingDialog();
                        if(deviceInfoService != null){
                            // The cleared flag is reset before the request, so it ends true only
                            // if this wipe succeeds.
                            hasClearCard = false;
                            currentState = EPRemoteDeviceInfoService.EP_DELETE_TF;
                            deviceInfoService.deleteTFCard(gid);
                        }else{
                            hideLoadingDialog();
                            ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    }
                });
            }
            delTFDialog.show();
            break;
        default:
            break;
        }
    }

    /**
     * 远程获取设备的所有状态信息
     **/
    private void getDeviceAllStatus() {
        // currentState is set right after the request is issued. It must be in place before the
        // callback reads it.
        if (deviceInfoService != null) {
            deviceInfoService.getDeviceInfoAll(gid, "admin", "admin", 0);
            currentState = EPRemoteDeviceInfoService.EP_GET_CAMERA_STATUS;
        }
    }

    /**
     * Runs on each resume: refreshes the share count, the stored download time and the name, and
     * applies the saved orientation matrix to the render.
     */
    public void initView() {
        getShareCount();
        // 初始化下载录像时长
        initDownloadTime();

        tx_pano_name.setText(panoName);

        // Nothing is applied when no render exists for the id, including the -1 default.
        BrinovioRender brinovioRender = BrinovioRender.getBrinovioRenderWithId(brinovioRenderId);
        if (brinovioRender != null) {
            playerMatrixState = brinovioRender.renderGetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
            // The saved matrix replaces the render's current one and the view is reset to distance
            // 1.9 with latitude and longitude 0. Type 0 means upright.
            if(matrix != null && !matrix.isEmpty()){
                float[] mat = EPCommonMethod.getMatrix(matrix);
                playerMatrixState.setMat(mat);
                playerMatrixState.setTranslateZ(1.9f);
                playerMatrixState.setLat(0);
                playerMatrixState.setLon(0);
                if(EPCommonMethod.getMatrixType(matrix) == 0){
                    tx_rotation.setText(R.string.ep_tx_camera_up);
                }else{
                    tx_rotation.setText(R.string.ep_tx_camera_down);
                }
                brinovioRender.renderSetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
            }
        }

    }

    /**
     * Handles results from rename (request 1) and alarm settings (request 4).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                panoName = data.getStringExtra("dev");
                tx_pano_name.setText(panoName);
            }
            break;
        case 4:
            if (resultCode == Activity.RESULT_OK) {
                // 发送请求
                infoAll = (JaldeZoDeviceInfoAll) data.getSerializableExtra("infoAll");
                deviceInfoService.setMotionDetection(Boolean.parseBoolean(infoAll.getDESC().getPush_alarm()), infoAll.getDESC().getSensitivity(),
                        infoAll.getDESC().getDetecting_period(), infoAll.getDESC().getDetecting_area(), gid, "admin", "admin", 0);
                currentState = EPRemoteDeviceInfoService.EP_SET_SENSITY;
                showLoadingDialog();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sends the change for each device toggle and records newValue and currentState for the reply.
     * The timestamp toggle is handled locally.
     */
    private EPToggleButton.OnToggleChanged onToggleChangedListener = new EPToggleButton.OnToggleChanged() {

        @Override
        public void onToggle(boolean on, int id) {
            switch (id) {
                case R.id.ep_view_toggle_audio: // 语音提示
                    // 语音提示
                    if (deviceInfoAll != null) {
                        // Without cached info the device toggles send nothing, and the toggle is
                        // left as the user set it.
                        deviceInfoService.setTalkingNotice(on, gid, "admin", "admin", 0);
                        newValue = on ? "on" : "off";
                        currentState = EPRemoteDeviceInfoService.EP_SET_TALKING_NOTICE;
                        showLoadingDialog();
                    }
                    break;
                case R.id.ep_view_toggle_video: // 视频提示
                    // 设置视频提示
                    if (deviceInfoAll != null) {
                        deviceInfoService.setWatchingNotice(on, gid, "admin", "admin", 0);
                        newValue = on ? "on" : "off";
                        currentState = EPRemoteDeviceInfoService.EP_SET_WATCHING_NOTICE;
                        showLoadingDialog();
                    }
                    break;
                case R.id.ep_view_toggle_night: // 夜视模式
                    // 设置夜视模式
                    if (deviceInfoAll != null) {
                        deviceInfoService.setICR(on, gid, "admin", "admin", 0);
                        // String.valueOf(on) gives "true" or "false". The handler maps these to
                        // "auto" or "color".
                        newValue = String.valueOf(on);
                        currentState = EPRemoteDeviceInfoService.EP_SET_CAMERA_ICR;
                        showLoadingDialog();
                    }
                    break;
                case R.id.ep_view_toggle_pano: // 设备在线/休眠
                    // 唤醒或者休眠设备
                    if (deviceInfoAll != null) {
                        deviceInfoService.setCameraStatus(on, gid, "admin", "admin", 0);
                        newValue = on ? "wake_up" : "sleep";
                        currentState = EPRemoteDeviceInfoService.EP_SET_CAMERA_STATUS;
                        // Switching off also sends a shutdown notice to the server, independent of
                        // the device reply.
                        if(!on){
                            shutDown();
                        }
                        showLoadingDialog();
                    }
                    break;
                // Persists the timestamp choice for this gid and updates the subtitle on the
                // render when it exists.
                case R.id.ep_view_toggle_timestamp : //显示时间戳
                    EPCommonMethod.setIsShowTimeStamp(EPDeviceSettingActivity.this, gid, on);
                    BrinovioRender instance = BrinovioRender.getBrinovioRenderWithId(brinovioRenderId);
                    if(instance !=null ){
                        instance.renderSetShowSubtitleState(on);
                    }
                    break;                            
                default:
                    break;
            }
        }
    };

    /**
     * Binds with BIND_AUTO_CREATE. On connect the code starts the session, registers the callback,
     * and fetches status only when no info was passed in.
     */
    private void bindLocal() {
        Intent intent = new Intent(this, EPRemoteDeviceInfoService.class);
        infoConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The decoder is created here, before any version reply can arrive.
                deviceInfoService = ((EPRemoteDeviceInfoService.EPRemoteDeviceInfoBinder) service).getService();
                decoder = new RC4_Base64_encode_decode();
                deviceInfoService.start(gid, "admin", "admin", 0);
                deviceInfoService.setDeviceInfoCallback(callback);
                // infoAll is non-null only when the caller passed device info, so the remote fetch
                // is skipped then.
                if (infoAll == null) {
                    getDeviceAllStatus();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, infoConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Created lazily once. It cannot be dismissed by an outside touch, but cancelling it with back
     * closes the screen.
     */
    private void showLoadingDialog() {
        if (deviceLoadingDialog == null) {
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        deviceLoadingDialog.show();
    }

    /**
     * Safe to call repeatedly: it dismisses only a dialog that exists and is showing.
     */
    private void hideLoadingDialog() {
        if (deviceLoadingDialog != null) {
            if (deviceLoadingDialog.isShowing()) {
                deviceLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Clears the connection after unbinding, so a second call does nothing.
     */
    private void unbindLocal() {
        if (infoConnection != null) {
            unbindService(infoConnection);
            infoConnection = null;
        }
    }

    /**
     * Handles the server removal request made after the device unbind succeeds.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            hideLoadingDialog();
            // With no network response, a plain network error toast is shown.
            if (arg0 == null || arg0.networkResponse == null) {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                return;
            }
            // Status 401 forces a logout. Other HTTP errors show the network error toast.
            if (arg0.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao result) {
            hideLoadingDialog();
            // A code of 0 means the server removed the camera, so all local traces are cleaned up
            // and the screen returns to the device list.
            if (result.getCode() == 0) {
                if (localBroadcastManager != null) {
                    // This broadcast reaches this activity's own logout receiver as well as any
                    // others registered for it.
                    Intent intent = new Intent("EP_MESSAGE_LOGOUT");
                    localBroadcastManager.sendBroadcast(intent);
                }
                BrinovioAlarmPushTools.getInstance().removeGid(gid);
                // Closes every activity except EPChooseDeviceActivity before finishing this one.
                EPActivityManager.getActivityManager().popAllActivityExceptOne(EPChooseDeviceActivity.class);
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_success, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                finish();
            } else {
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

    }

    /**
     * doConfirm only closes the dialog. doCancel starts the removal by unbinding the device
     * through the service.
     */
    private AppleDialog.ClickListenerInterface delCameraCallback = new AppleDialog.ClickListenerInterface() {

        @Override
        public void doConfirm() {
            delDialog.dismiss();
        }

        @Override
        public void doCancel() {
            // 调用解绑设备
            delDialog.dismiss();
            showLoadingDialog();
            if (deviceInfoService != null) {
                // currentState is set before the request here, so a fast reply is routed
                // correctly.
                currentState = EPRemoteDeviceInfoService.EP_DELETE_DEVICE;
                deviceInfoService.unbindDevice(gid);
            } else {
                hideLoadingDialog();
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

    };

    /**
     * Parses the share-info reply. A code of 0 replaces the count with the size of the user group.
     */
    class ListResponse implements BrinovioUIDataListener<String> {
        @Override
        public void onResponse(String response) {
            if (response != null) {
                EPShareCaremaInfo shareCaremaInfo = gson.fromJson(response, EPShareCaremaInfo.class);
                int code = shareCaremaInfo.getCode();
                if (code == 0) {
                    List<EPShareCaremaInfo.ShareCaremaInfo> usergroup = shareCaremaInfo.getUsergroup();
                    shareCount = usergroup.size();
                    tx_share_open.setText(shareCount + "/2");
                } else {
                    // A non-zero code shows the previous count.
                    tx_share_open.setText(shareCount + "/2");
                }
            }

        }

        /**
         * A network error leaves the share label unchanged.
         */
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * 请求新版本
     **/
    private void requestNewVersion(String jsonString) {
        // POST with the JSON body and no extra headers. The reply goes to the listener below.
        EPStringRequest request = new EPStringRequest(Request.Method.POST, EPResultCode.VERSION_REQUEST_URL, jsonString, listener, null);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Decodes the encoded version reply. A result of "1" means a newer firmware exists, and
     * anything else ends the upgrade session.
     */
    private BrinovioUIDataListener<String> listener = new BrinovioUIDataListener<String>() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only 401 is acted on, by forcing a logout. Other errors are ignored.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            }
        }

        @Override
        public void onResponse(String response) {
            // The result flag is decoded first. The URL, MD5 and version fields are decoded only
            // when it equals "1".
            remoteVersionDao = gson.fromJson(response, JaldeZoVersionInfoDao.class);
            remoteVersionDao.setRe(decoder.decode3(remoteVersionDao.getRe()));
            if (remoteVersionDao.getRe().equals("1")) {
                remoteVersionDao.setDownurl(decoder.decode3(remoteVersionDao.getDownurl()));
                remoteVersionDao.setMd5(decoder.decode3(remoteVersionDao.getMd5()));
                remoteVersionDao.setVersion(decoder.decode3(remoteVersionDao.getVersion()));
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (remoteVersionDao.getRe().equals("1")) {
                        newVersion = remoteVersionDao.getVersion();
                        // Keeps only the last 12 characters. For example a 20-character version
                        // string drops its first 8 characters. Strings of 12 characters or fewer
                        // leave the views unchanged.
                        if (newVersion != null && !newVersion.isEmpty() && newVersion.length() > 12) {
                            newVersion = newVersion.substring(newVersion.length() - 12, newVersion.length());
                            tx_version.setText(getResources().getString(R.string.ep_tx_new_grade, newVersion));
                            lr_update.setClickable(true);
                        }
                    } else {
                        // No newer version: keep-alive and the upgrade session are stopped.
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
     * 显示移动侦测灵敏度: 8 及以上为高, 5 及以上为中, 其余为低
     **/
    private void showSensity() {
        // Needs a non-empty numeric sensitivity, so callers check for null or empty first. For
        // example "3" shows low and "9" shows high.
        int sensity = Integer.parseInt(deviceInfoAll.getDESC().getSensitivity());
        tx_sensity.setText(sensity <= 0 ? R.string.ep_alarm_close : sensity >= 8 ? R.string.ep_sensity_high
                : sensity >= 5 ? R.string.ep_sensity_middle : R.string.ep_sensity_low);
    }

    /**
     * 显示筛选器
     **/
    private void showSelector(int id) {
        // Fills mList for the requested row and opens the bottom wheel. The click callback
        // receives a position into mList.
        if (mList == null) {
            mList = new ArrayList<EPTypeBean>();
        }
        mList.clear();
        switch (id) {
        case R.id.epl_device_rotation:
            // 设置画面
            EPTypeBean normal = new EPTypeBean(0, getResources().getString(R.string.ep_tx_camera_up));
            EPTypeBean mirror_inverted = new EPTypeBean(1, getResources().getString(R.string.ep_tx_camera_down));
            mList.add(normal);
            mList.add(mirror_inverted);

            // The upright entry is preselected unless a matrix record says the camera is not
            // upward.
            if (martixDao != null) {
                if (martixDao.isUpforward()) {
                    mList.get(0).setNowChecked(true);
                }
            } else {
                mList.get(0).setNowChecked(true);
            }

            // The chosen orientation is applied to the render and saved to the server. The label
            // is set twice: first to the entry name, then to the matching string.
            Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                @Override
                public void onClick(View view, int postion) {
                    tx_rotation.setText(mList.get(postion).getName());
                    BrinovioRender brinovioRender = BrinovioRender.getBrinovioRenderWithId(brinovioRenderId);
                    if (brinovioRender != null) {
                        // Position 1 is the upside-down entry. Any other position resets to
                        // upright.
                        if (postion == 1) {
                            if (playerMatrixState != null) {
                                // 预览图机位
                                playerMatrixState.setTranslateZ(1.9f);
                                playerMatrixState.setLat(0);
                                playerMatrixState.setLon(0);
                                // 进行镜像翻转
                                playerMatrixState.getMat()[5] = -1;
                                playerMatrixState.getMat()[10] = -1;
                                playerMatrixState.getMat()[15] = 1;

                                brinovioRender.renderSetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
                                // Saves the new matrix with its type: 1 for flipped, 0 for
                                // upright.
                                setAlertTurn(playerMatrixState,1);
                                tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_down));
                            }

                        } else {
                            // 默认显示正常
                            playerMatrixState.setTranslateZ(1.9f);
                            playerMatrixState.setLat(0);
                            playerMatrixState.setLon(0);
                            playerMatrixState.getMat()[5] = 1;
                            playerMatrixState.getMat()[10] = 1;
                            playerMatrixState.getMat()[15] = 1;

                            brinovioRender.renderSetPlayerMatrixState(playerMatrixState, BrinovioPlayerType.RENDERBALL, 0);
                            setAlertTurn(playerMatrixState,0);
                            tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_up));
                        }

                        // Resets the render's ball distance limits after either choice.
                        brinovioRender.renderSetBallPosRange(1.0f, 4.0f, 3.0f);
                    }
                }
            });
            break;
        case R.id.epl_device_sensibility:
            // 灵敏度: 高 8, 中 5, 低 3
            final String[] sensity = {"8", "5", "3"};
            mList.add(new EPTypeBean(0, getResources().getString(R.string.ep_sensity_high)));
            mList.add(new EPTypeBean(1, getResources().getString(R.string.ep_sensity_middle)));
            mList.add(new EPTypeBean(2, getResources().getString(R.string.ep_sensity_low)));
            Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                @Override
                public void onClick(View view, int postion) {
                    if (deviceInfoAll != null) {
                        tx_sensity.setText(mList.get(postion).getName());
                        // A JSON round trip makes a separate copy, so deviceInfoAll is not changed
                        // until the device accepts the new sensitivity.
                        infoAll = gson.fromJson(gson.toJson(deviceInfoAll), JaldeZoDeviceInfoAll.class);
                        infoAll.getDESC().setSensitivity(sensity[postion]);
                        deviceInfoService.setMotionDetection(Boolean.parseBoolean(infoAll.getDESC().getPush_alarm()), infoAll.getDESC().getSensitivity(),
                                infoAll.getDESC().getDetecting_period(), infoAll.getDESC().getDetecting_area(), gid, "admin", "admin", 0);
                        currentState = EPRemoteDeviceInfoService.EP_SET_SENSITY;
                        showLoadingDialog();
                    }
                }
            });
            break;
        case R.id.epl_device_download_time :
            // Entries are indexed 0 to 2 so that nowDownloadTime can select them.
            EPTypeBean min = new EPTypeBean(0,"30s");
            EPTypeBean min2 = new EPTypeBean(1,"1min");
            EPTypeBean min5 = new EPTypeBean(2,"2min");
            mList.add(min);
            mList.add(min2);
            mList.add(min5);
            // Preselects the stored choice, which is 0 when the saved time is not one of the three
            // known values.
            mList.get(nowDownloadTime).setNowChecked(true);
            Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                
                @Override
                public void onClick(View view, int postion) {
                    tx_download_time.setText(mList.get(postion).getName());
                    // The label picks the stored seconds: 30, 60 or 120.
                    switch (mList.get(postion).getName()) {
                        case "30s":
                            downLoadTimeDao.setTime(30);
                            nowDownloadTime = 0;
                            break;
                        case "1min" :
                            downLoadTimeDao.setTime(60);
                            nowDownloadTime = 1;
                            break;
                        case "2min" :
                            downLoadTimeDao.setTime(120);
                            nowDownloadTime = 2;
                            break;
                    }
                    // The choice is written to the local database right away. No device request is
                    // made.
                    EPUtilsClass.getDb().update(downLoadTimeDao);
                }
            });
            break;
        default:
            break;
        }
    }

    /***
     * 翻转设置存储
     */
    private void setAlertTurn(PlayerMatrixState pms,int matrixType) {
        // Serializes the matrix to a string, keeps it as this.matrix for the result intent, and
        // posts it with the uuid to the server.
        EPAlertTurn alertTurn = new EPAlertTurn();
        alertTurn.setUuid(uuid);

        Map<String, String> headerMap = new HashMap<String, String>();
        try {
            // If the token cannot be built, the request is still sent, without the Authorization
            // header.
            headerMap.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        float[] mat = pms.getMat();
        StringBuilder matrixBuilder = new StringBuilder();
        // Each element is followed by a comma and the type comes last. For example elements 1.0
        // and -1.0 with type 1 give "1.0,-1.0,1".
        for (int i = 0; i < mat.length; i++) {
            matrixBuilder.append(mat[i]).append(",");
        }

        String matrix = matrixBuilder.append(matrixType).toString();
        // Updates the field, so the next exit returns the new orientation to the caller.
        this.matrix = matrix;
        alertTurn.setMatrix(matrix);

        String dataJson = EPUtilsClass.ObjectToJson(alertTurn);
        // POST to the matrix update path. The reply only reaches AlertTurnResponse.
        BrinovioGsonRequest<ResultTypeDao> gsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/updateCameraMatrix", dataJson,
                ResultTypeDao.class, new AlertTurnResponse(), headerMap);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
    }
    
    /**
     * 回调
     **/
    private class AlertTurnResponse implements BrinovioUIDataListener<ResultTypeDao> {

        /**
         * Errors are only logged with their HTTP status, and success is ignored.
         */
        @Override
        public void onErrorResponse(VolleyError arg0) {
            if (arg0 != null && arg0.networkResponse != null) {
                Log.e("tag", "volley---->" + arg0.networkResponse.statusCode);
            }
        }

        @Override
        public void onResponse(ResultTypeDao arg0) {

        }

    }
    
    /**
     * 当视频画面进入休眠，通知后台
     **/
    private void shutDown() {
        // Posts the camera uuid to the server's shutdown path when the camera is put to sleep.
        EPShutDownDao shutDownDao = new EPShutDownDao();
        shutDownDao.setUuid(uuid);

        Map<String, String> headerMap = new HashMap<String, String>();
        try {
            headerMap.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        String jsonString = EPUtilsClass.ObjectToJson(shutDownDao);
        BrinovioGsonRequest<ResultTypeDao> gsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/camera/shutdown", jsonString,
                ResultTypeDao.class, new ShutDownResponse(), headerMap);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * 回调
     **/
    private class ShutDownResponse implements BrinovioUIDataListener<ResultTypeDao> {

        /**
         * Outcome is only logged: the status on error, the result code on success.
         */
        @Override
        public void onErrorResponse(VolleyError arg0) {
            if (arg0 != null && arg0.networkResponse != null) {
                Log.e("tag", "ErrorCode------>" + arg0.networkResponse.statusCode);
            }
        }

        @Override
        public void onResponse(ResultTypeDao arg0) {
            Log.e("tag", "shutDaocode--->" + arg0.getCode());
        }
    }
    
    /**
     * Loads the download-time record for this gid, saving a 30-second default when none exists,
     * and maps it to the label and the wheel index.
     */
    private void initDownloadTime(){
        downLoadTimeDao = EPUtilsClass.getDb().findById(gid, EPDownLoadTimeDao.class);
        if(downLoadTimeDao == null){
            downLoadTimeDao = new EPDownLoadTimeDao();
            downLoadTimeDao.setGid(gid);
            downLoadTimeDao.setTime(30);
            EPUtilsClass.getDb().save(downLoadTimeDao);
        }
        int time = downLoadTimeDao.getTime();
        // Times other than 30, 60 and 120 leave both the label and the index unchanged.
        switch (time) {
            case 30 :
                tx_download_time.setText("30s");
                nowDownloadTime = 0;
                break;
            case  60:
                tx_download_time.setText("1min");
                nowDownloadTime = 1;
                break;
            case 120 :
                tx_download_time.setText("2min");
                nowDownloadTime = 2;
                break;
            default :
                break;
        }
    }

    /**
     * 发送Get请求获取分享过的用户
     **/
    private void getShareCount() {
        // GET for this camera's share info. The count is shown by ListResponse.
        Map<String, String> headerMap = new HashMap<String, String>();
        try {
            headerMap.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // A failed token is only logged, and the request goes out without the header.
        EPStringRequest request = new EPStringRequest(Request.Method.GET, EPConstantValue.EP_BASE_URL + "/user/queryCameraShareInfo?cameraid=" + uuid, new ListResponse(), headerMap);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Propagates a token failure so that DeviceHandler can hide the busy dialog and show the
     * failure toast.
     */
    private void deleteDeviceByUUID() throws NoSuchAlgorithmException {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", EPUtilsClass.getEncodeToken());
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(EPConstantValue.EP_BASE_URL + "/camera/remove?cameraid=" + uuid, ResultTypeDao.class, null,
                new ResponseListener(), headerMap);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * doConfirm only closes the dialog. doCancel opens the download progress dialog and starts the
     * upgrade through the service.
     */
    private class DeviceClickListener implements AppleDialog.ClickListenerInterface {

        @Override
        public void doConfirm() {
            if (showDlg != null) {
                showDlg.dismiss();
            }
        }

        @Override
        public void doCancel() {
            if (showDlg != null) {
                showDlg.dismiss();

                // The dialog must exist before upgradeDevice runs, because progress callbacks
                // update it.
                downLoadDialog = new EPFirmDownLoadDialog(EPDeviceSettingActivity.this, "package");
                downLoadDialog.show();

                deviceInfoService.upgradeDevice();
            }
        }

    }

    /**
     * Closes every dialog that is showing. It is used on destroy and on logout.
     */
    private void dismissDialog() {
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
        }
        hideLoadingDialog();
        if (downLoadDialog != null && downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if(resultDialog != null && resultDialog.isShowing()){
            resultDialog.dismiss();
        }
        if(successDialog != null && successDialog.isShowing()){
            successDialog.dismiss();
        }
        if(wifiCommonDialog != null && wifiCommonDialog.isShowing()){
            wifiCommonDialog.dismiss();
        }
    }
    
    /**
     * Auto-calibration needs the phone on the same Wi-Fi as the camera and a known camera LAN IP.
     * The serial read from that IP must then equal gid.
     */
    private void vertifyAutoCalibrate(){
        if(deviceInfoAll != null){
            localIp = deviceInfoAll.getDESC().getLocalIP();
            String tLocalSsid = EPUtilsClass.getConnectWifiSsid(this);
            // The phone's SSID is compared with the device SSID after trimming the latter.
            boolean isEqual = tLocalSsid.equals(deviceInfoAll.getDESC().getSsid().trim());
            boolean isIpAvaliable = localIp != null && !localIp.isEmpty();
            // Any mismatch shows the same-network dialog, which also hides the busy dialog.
            if(!(isEqual&&isIpAvaliable)){
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        showDisableAutoDialog();
                    }
                });
                return;
            }
            
            // The serial query goes to the device's LAN address, and its callback switches back to
            // the UI thread.
            CGI.getSnInfo(localIp, new CGI.OnGetSnInfoCallback() {
                
                @Override
                public void onSnCallback(final String sn) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // A null serial, or one that differs from gid, means another device
                            // answered or none did.
                            if(sn == null || !sn.equals(gid)){
                                showDisableAutoDialog();
                                return;
                            }
                            // Type 1 tells the caller to start calibration, and localIp is passed
                            // along with it.
                            Intent result = new Intent();
                            result.putExtra("dev", panoName);
                            result.putExtra("type", 1);
                            result.putExtra("clearTF", hasClearCard);
                            result.putExtra("matrix", matrix);
                            result.putExtra("localIp", localIp);
                            if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getCamera_status() != null) {
                                result.putExtra("isClose", deviceInfoAll.getDESC().getCamera_status());
                            }
                            
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    });
                    

                }
            });
        }
    }

    /**
     * Hides the busy dialog and shows a one-button notice built once. Both of its actions only
     * close it.
     */
    private void showDisableAutoDialog(){
        hideLoadingDialog();
        if(wifiCommonDialog == null){
            // The notice cannot be dismissed by back or an outside touch.
            wifiCommonDialog = new EPNotifyCommonDialog(this, R.string.ep_wifi_must_same, R.string.ep_know, -1, R.color.ep_theme_color, 0);
            wifiCommonDialog.setCancelable(false);
            wifiCommonDialog.setCanceledOnTouchOutside(false);
            wifiCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                
                @Override
                public void doSecond() {
                    if(wifiCommonDialog != null && wifiCommonDialog.isShowing()){
                        wifiCommonDialog.dismiss();
                    }
                }
                
                @Override
                public void doFirst() {
                    if(wifiCommonDialog != null && wifiCommonDialog.isShowing()){
                        wifiCommonDialog.dismiss();
                    }
                }
            });
        }
        wifiCommonDialog.show();
    }
    
    /**
     * Holds the version lookup address and the upgrade status code that triggers a device info
     * reload.
     */
    private static class EPResultCode {
        /** Url to request for the newest version **/
        static final String VERSION_REQUEST_URL = "http://yitong.sydefen.org/g_version_match.php";
        
        /**
         * Compared with the status in onUpgradeStatus, where a match reloads device info.
         */
        private static final int loadDeviceInfo = 17242;
    }
    
    /**
     * Starts listening for the device's upgrade status broadcast one minute after the download
     * completes, and closes the result dialog.
     */
    private class LiveRunnable implements Runnable{

        @Override
        public void run() {
            if(localBroadcastManager == null){
                localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            }
            // The filter is created only once. It stays non-null as the marker that the receiver
            // is registered.
            if(intentFilter == null){
                intentFilter = new IntentFilter("EP_DEVICE_STATUS_NOTIFACTION");
                localBroadcastManager.registerReceiver(deviceReceiver, intentFilter);
            }
            else{
                localBroadcastManager.registerReceiver(deviceReceiver, intentFilter);
            }
            if(resultDialog != null && resultDialog.isShowing()){
                resultDialog.dismiss();
            }
        }
        
    }
    
    /**
     * Waits for a status broadcast for this gid after an upgrade. A true status marks the firmware
     * as current and unregisters the receiver.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry this device's gid and a true "status". Other broadcasts are
            // ignored.
            if(intent.getStringExtra("gid").equals(gid) && intent.getBooleanExtra("status", false)){
                if(resultDialog != null){
                    resultDialog.dismiss();
                    resultDialog = null;
                }
                if(successDialog != null){
                    successDialog.dismiss();
                    successDialog = null;
                }
                successDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, false, true);
                successDialog.setCanceledOnTouchOutside(true);
                successDialog.show();
                // The views switch to the new version and the upgrade row is disabled.
                tx_version.setText(R.string.ep_tx_pano_device_newest);
                tx_current_version.setText(newVersion);
                lr_update.setClickable(false);
                successDialog.dismiss();
                // Unregisters and clears intentFilter, so onDestroy does not unregister the
                // receiver again.
                if (localBroadcastManager != null && deviceReceiver != null) {
                    localBroadcastManager.unregisterReceiver(deviceReceiver);
                    intentFilter = null;
                }
            }
        }
    };
    
    /**
     * Receives the logout broadcast: closes dialogs and releases the service binding while the
     * activity still exists.
     */
    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissDialog();
            unbindLocal();
        }
    };

    /**
     * Refreshes the views on every resume, including the return from the rename, alarm and share
     * screens.
     */
    @Override
    public void onResume() {
        initView();
        super.onResume();
    }
}
