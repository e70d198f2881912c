/*
 * Shows the motion alarms of the last 48 hours, for the camera passed in the intent or for every
 * camera with no share code, grouped by time on one tab and by camera on the other. onCreate picks
 * the cameras and binds EPRemoteAlarmService. pullAlarmFromService then queries one camera at a
 * time, and computeAdapter moves currentIndex along. After the last camera it works through
 * localInfoDaos with currentPos and currentGid, fetching one thumbnail per record; ResizeRunnable
 * decodes each on the background handler thread. resizeList and initAdapter then build both
 * adapters. Tapping a record plays a local file, or asks before downloading it with a progress
 * dialog and a 30-second timeout.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPAlarmVideoAdapter;
import com.brinovio.eapilpanorama.adapter.EPAlarmVideoByTimeAdapter;
import com.brinovio.eapilpanorama.adapter.EPAlramGridViewAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDaoList;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoTimeDaoList;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmVideoInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.services.EPRemoteAlarmService;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioLocalMeidaUtils;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.gsdk.entry.PushAlarmFile;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPActivityMotionPage extends BrinovioActivity implements
        EPAlramGridViewAdapter.GridViewClickCallback,
        AppleDialog.ClickListenerInterface {

    /**
     * Also names the background HandlerThread created below.
     */
    private final static String TAG = EPActivityMotionPage.class.getName();

    /**
     * Formats both ends of the 48-hour query window sent to the alarm service; it is static, so
     * every instance of the page shares this one formatter.
     */
    private final static SimpleDateFormat df = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * The annotation routes clicks to onViewClick, which finishes the page for this id.
     */
    @ViewInject(click = "onViewClick", id = R.id.ep_lr_chodev_left)
    private RelativeLayout lr_btn_back;

    /**
     * Tab 0 shows the by-time list and tab 1 the by-camera list, following the order mTitles is
     * filled in onCreate.
     */
    @ViewInject(id = R.id.ep_fl_motion_swift)
    private SegmentTabLayout mTabLayout;

    // 提醒版
    private EPAlarmVideoAdapter motionAdapter;
    /**
     * One ListView serves both groupings; the selected tab decides which adapter it holds.
     */
    @ViewInject(id = R.id.ep_alarm_exlist)
    private ListView motionsView;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    private TextView tx_page_title;

    /**
     * Hidden on every resume.
     */
    @ViewInject(id = R.id.ep_lr_remind_unread)
    private RelativeLayout lr_motion;

    /**
     * Loading overlay, also reused as the failure panel by hiding the spinner and showing
     * motionFailed.
     */
    @ViewInject(id = R.id.ep_lr_motion_loading_video)
    private RelativeLayout lr_motion_loading;

    @ViewInject(id = R.id.list_motion_loading_video_avc)
    private AVLoadingIndicatorView animateMotion;
    @ViewInject(id = R.id.ep_tx_motion_failed)
    private TextView motionFailed;

    // 提醒版-二级列表
    private EPAlarmVideoByTimeAdapter motionTimeAdapter;

    /**
     * Filled in onCreate with the time title first and the name title second.
     */
    private String[] mTitles = new String[2];

    /**
     * Both set in pullAlarmFromService; computeAdapter queries the next camera only while both are
     * non-empty.
     */
    private String beforeDate;
    private String endDate;

    /**
     * These three are set by onGridViewClick and read later by the dialog callbacks and the
     * download progress handler to find the file and the record.
     */
    private String currentAlarmId;
    private String gid;
    private String downloadFileName;

    /**
     * Cameras to query; their order is the order currentIndex walks through them.
     */
    private List<JaldeZoCameraInfoDao> gids = new ArrayList<JaldeZoCameraInfoDao>();
    /**
     * Keys are camera gids and values are camera names, whatever the field name says.
     */
    private HashMap<String, String> nameToGid = new HashMap<>();
    private Gson gson;

    /**
     * False while a video download runs, set back to true at 100 percent; the new-alarm dialog
     * waits while it is false.
     */
    private boolean hasFinish = true;

    private AppleDialog appleDialog = null;
    private EPFirmDownLoadDialog downLoadDialog;

    /**
     * Once true, later resumes skip the request, so the user is not prompted on every resume.
     */
    private boolean isRequestReadPermission = false;
    private boolean isRequestWritePermission = false;
    /**
     * Only initAdapter sets this true; it stays false while a query or thumbnail pass runs and
     * gates the new-alarm dialog and the empty-tab message.
     */
    private boolean hasResize = false;
    /**
     * Keeps a new alarm pending so its dialog can still be shown when a video download finishes.
     */
    private boolean hasNewAlarm;
    private EPNotifyCommonDialog newAlarmDialog;

    private LocalBroadcastManager localBroadcastManager;
    private ServiceConnection serviceConnection = null;
    private EPRemoteAlarmService alarmService = null;
    /**
     * Device whose connection is used for thumbnail downloads; a record from another device needs
     * a new connection.
     */
    private String currentGid = null;
    /**
     * Index in localInfoDaos of the thumbnail being fetched; -1 before the first, and callers then
     * use index 0.
     */
    private int currentPos = -1;
    /**
     * Index in gids of the camera whose alarm history is being loaded.
     */
    private int currentIndex = 0;
    /**
     * Alarm records of all cameras; filled on the handler thread and read on the UI thread.
     */
    private List<JaldeZoAlarmInfoDao> localInfoDaos = new ArrayList<>();

    /**
     * Set by stopTimerWithFinish when the thumbnail pass ends; OutOfTimeTimerTask does nothing
     * once it is true.
     */
    private boolean hasFinishDownload = false;
    /**
     * One Timer serves both timeouts; it is created lazily and cancelled in onDestroy.
     */
    private Timer scheduleTimer;
    private OutOfDownloadTimerTask downloadTimerTask;
    private OutOfTimeTimerTask outOfTimeTimerTask;
    /**
     * Posts to handlerThread's looper; stopHandlerThread nulls it, and the callbacks skip posting
     * when it is null.
     */
    private BrinovioWeakHandler weakHandler;
    /**
     * Started in onCreate; parsing and bitmap decoding run on it, off the UI thread.
     */
    private HandlerThread handlerThread = new HandlerThread(TAG);

    // 消息的观察者
    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the two actions registered in onCreate reach this receiver.
            switch (intent.getAction()){

                // Logout closes both download dialogs, stops the background thread, unbinds the
                // service and recycles thumbnails; the activity itself is not finished here.
                case "EP_MESSAGE_LOGOUT":
                    // 注销
                    if (downLoadDialog != null && downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                    if (appleDialog != null && appleDialog.isShowing()) {
                        appleDialog.dismiss();
                    }
                    stopHandlerThread();
                    unBindLocal();
                    clearBitmap();
                    break;

                case "EP_ACTION_ALARM":
                    // 有新提醒
                    hasNewAlarm = true;
                    // The dialog appears at once only if the list is built and no video download
                    // runs; otherwise hasNewAlarm stays set and the download completion shows it.
                    if (hasResize && hasFinish) {
                        switchDialog(true);
                    }
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume until their flags are set.
        requestReadPermission();
        requestWritePermission();
        // Clears every notification of the app while the alarm list is open.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        lr_motion.setVisibility(View.GONE);
        tx_page_title.setText(R.string.ep_tx_motion_remind);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Background work and the service are stopped before dialogs close and timers are
        // cancelled, and bitmaps are recycled just before super.onDestroy.
        stopHandlerThread();
        unBindLocal();

        switchDialog(false);

        // 取消本地消息的观察者
        if (localBroadcastManager != null && locaBroadcastReceiver != null)
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);

        if (downloadTimerTask != null) {
            downloadTimerTask.cancel();
        }

        if (outOfTimeTimerTask != null) {
            outOfTimeTimerTask.cancel();
        }

        // Cancelling the Timer ends its thread; the field is nulled so a later schedule would
        // create a new one.
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }

        scheduleTimer = null;
        clearBitmap();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_motion);

        // The thread must be started first, since HandlerThread.getLooper returns null for a
        // thread that is not alive.
        handlerThread.start();
        weakHandler = new BrinovioWeakHandler(handlerThread.getLooper());

        // 初始化状态栏颜色
        EPNavHelpUtils.initState(this);

        String name = this.getResources().getString(R.string.ep_tx_sort_by_name);
        String time2 = this.getResources().getString(R.string.ep_tx_sort_by_time);


        // 新提醒 观察者
        // 实例化
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 注册广播接收的内容
        IntentFilter intentFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        intentFilter.addAction("EP_ACTION_ALARM");
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, intentFilter);

        // With a gid extra only that camera is listed, stopping at the first match; without one,
        // every camera with a null or empty share code is listed.
        String gid = getIntent().getStringExtra("gid");
        if (gid != null && !gid.isEmpty()) {
            List<JaldeZoCameraInfoDao> _gids = EPApplication.getInstance().getGlobalInfoList();
            for (JaldeZoCameraInfoDao infoDao : _gids) {
                if (infoDao.getGid().equals(gid)) {
                    this.gids.add(infoDao);
                    nameToGid.put(infoDao.getGid(), infoDao.getName());
                    break;
                }
            }
        } else {
            List<JaldeZoCameraInfoDao> _gids = EPApplication.getInstance().getGlobalInfoList();
            for (JaldeZoCameraInfoDao infoDao : _gids) {
                if (infoDao.getSharecode() == null || infoDao.getSharecode().isEmpty()) {
                    this.gids.add(infoDao);
                    nameToGid.put(infoDao.getGid(), infoDao.getName());
                }
            }
        }

        // Time first, so tab 0 matches the by-time adapter that initAdapter shows first.
        mTitles[0] = time2;
        mTitles[1] = name;

        // 初始化顶部tab
        mTabLayout.setTabData(mTitles);
        mTabLayout.setOnTabSelectListener(new MyTabSelectListener());

        // 清空note数量提醒
        EPApplication.getInstance().setHasNewReminder(false);

        // With no cameras the failure panel is shown and neither gson nor the service connection
        // is set up.
        if (gids.size() == 0) {
            // 没有设备时显示失败提示
            lr_motion_loading.setVisibility(View.VISIBLE);
            animateMotion.setVisibility(View.GONE);
            motionFailed.setVisibility(View.VISIBLE);
            Log.e("BrinovioAlarmReceiver", "gids size 0");
        } else {
            // 开始查询alarm
            gson = new Gson();

            // 绑定服务
            binLocal();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onGridViewClick(boolean isLocal, String pathName, String gid, String alarmId) {

        // Clicks that come too soon after the last one are dropped.
        if (EPNoFastClickUtils.isFastClick()) {
            return;
        }

        // Kept in fields because the dialog callbacks and the download progress need them after
        // this method returns.
        this.gid = gid;
        this.currentAlarmId = alarmId;

        this.downloadFileName = pathName;

        // Local files play at once; otherwise the download question is shown.
        if (isLocal) {
            for (int i = 0; i < gids.size(); i++) {
                if (gids.get(i).getGid().equals(gid)) {
                    String template = gids.get(i).getTemplate();
                    String cameraName = "";
                    if (gids.get(i).getName() != null) {
                        cameraName = gids.get(i).getName();
                        // Names longer than three characters are cut, e.g. "Garden" becomes
                        // "Gar...".
                        if (cameraName.length() > 3) {
                            cameraName = cameraName.substring(0, 3) + "...";
                        }
                    }

                    // The player title is the short camera name plus the alarm time that
                    // EPCommonMethod reads from the file name.
                    String realName = cameraName + " " + EPDateUtils.translateFromatThree(EPCommonMethod.getAlarmTimeByFilename(this.downloadFileName));

                    EPLocalPlayActivity.intentToAlarm(this,
                            EPCommonMethod.getVideoRealPath(this.downloadFileName),
                            realName, template, true);
                    break;
                }
            }
        } else {

            // In this dialog doConfirm deletes the file and doCancel starts the download; backing
            // out also deletes the file and closes the page.
            appleDialog = new AppleDialog(
                    this,
                    R.string.ep_tx_alarm_download_message,
                    R.string.ep_btn_tx_confirm,
                    R.string.ep_tx_cancel, "");

            appleDialog.setClicklistener(this);
            appleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 真的不下载
                    // 删除当前文件
                    EPCommonMethod.deleteFile(EPCommonMethod.getAlarmDownloadPath(downloadFileName));
                    finish();
                }
            });
            appleDialog.show();
        }
    }

    @Override
    public void doConfirm() {
        // Dismisses the question and deletes whatever sits at the download path without
        // downloading.
        appleDialog.dismiss();
        // 真的不下载
        // 删除当前文件
        EPCommonMethod.deleteFile(EPCommonMethod.getAlarmDownloadPath(downloadFileName));
    }

    @Override
    public void doCancel() {

        // The progress dialog is built once and reused; cancelling it stops the service download,
        // deletes the partial media and closes the page.
        if (downLoadDialog == null) {
            downLoadDialog = new EPFirmDownLoadDialog(this, "video");
            downLoadDialog.setCanceledOnTouchOutside(false);
            downLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (alarmService != null) {
                        alarmService.stopDownload();
                    }
                    BrinovioLocalMeidaUtils.getInstance().deleteLocalMedia(EPCommonMethod.getAlarmDownloadPath(downloadFileName), true);
                    finish();
                }
            });
        }

        downLoadDialog.show();

        // The camera is found by gid for its template; the download time comes from the time
        // encoded in the file name.
        for (int i = 0; i < gids.size(); i++) {
            if (gids.get(i).getGid().equals(gid)) {
                if (alarmService != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(EPCommonMethod.getAlarmTimeByFilename(downloadFileName));
                    alarmService.startDownload(gid, calendar, gids.get(i).getTemplate(), EPCommonMethod.getAlarmDownloadPath(downloadFileName));
                }
                if (downloadTimerTask != null) {
                    downloadTimerTask.cancel();
                    downloadTimerTask = null;
                }
                downloadTimerTask = new OutOfDownloadTimerTask();
                if (scheduleTimer == null) {
                    scheduleTimer = new Timer();
                }
                // If no progress below 100 percent arrives within 30000 ms, OutOfDownloadTimerTask
                // reports the download as failed; earlier progress cancels this task.
                scheduleTimer.schedule(downloadTimerTask, 30000L);
                // Holds back the new-alarm dialog until the download reaches 100 percent.
                hasFinish = false;
                break;
            }
        }

        // The question dialog closes only after the download has started.
        appleDialog.dismiss();
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ep_lr_chodev_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the connection is kept for unBindLocal, and
     * the first query runs once the binder arrives.
     */
    private void binLocal() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                alarmService = ((EPRemoteAlarmService.EPRemoteAlarmBinder) service).getService();
                pullAlarmFromService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(new Intent(this, EPRemoteAlarmService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Restarts the whole load from the first camera; the refresh button of the new-alarm dialog
     * also calls it.
     */
    private void pullAlarmFromService() {
        if (alarmService != null) {

            if (lr_motion_loading != null && lr_motion_loading.getVisibility() != View.VISIBLE){
                lr_motion_loading.setVisibility(View.VISIBLE);
            }
            // Keeps the new-alarm dialog and the empty-tab message off until the list is rebuilt.
            hasResize = false;

            Date date = new Date(System.currentTimeMillis());
            endDate = df.format(date);
            // 48 * 60 * 60 * 1000 = 172,800,000 ms, i.e. 48 hours, which fits in an int.
            Date date2 = new Date(System.currentTimeMillis() - 48 * 60 * 60 * 1000);
            beforeDate = df.format(date2);

            if (gids != null && gids.size() > 0) {
                // Old records are cleared and the callback is set before the first camera is
                // queried; the cursors go back to their start values.
                localInfoDaos.clear();
                alarmService.setAlarmCallback(new EPAlaramCallback());
                alarmService.startLoadingAlarmHistory(gids.get(0).getGid(), beforeDate, endDate, 25);
                currentIndex = 0;
                currentPos = -1;
            }

            // Tab 0 matches the by-time adapter initAdapter will show.
            if (mTabLayout != null)
                mTabLayout.setCurrentTab(0);
        }
    }

    private void unBindLocal() {
        // Nulling the connection makes a second call, from logout and then onDestroy, do nothing.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public void requestReadPermission() {
        if (isRequestReadPermission) {
            return;
        }
        // The flag is set only when the helper returns true, so the request is tried again on the
        // next resume otherwise.
        if (EPCommonMethod.requestReadPermission(this)) {
            isRequestReadPermission = true;
        }
    }

    public void requestWritePermission() {
        if (isRequestWritePermission) {
            return;
        }
        if (EPCommonMethod.requestWritePermission(this)) {
            isRequestWritePermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case EPCommonMethod.REQUEST_READ_EXTERNAL_STORAGE:
                // An empty result, as when the request is interrupted, changes nothing; a denial
                // asks again and a grant sets the flag.
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        requestReadPermission();
                    } else {
                        isRequestReadPermission = true;
                    }
                }
                break;
            case EPCommonMethod.REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        requestWritePermission();
                    } else {
                        isRequestWritePermission = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    // 清空图片
    private void clearBitmap() {
        // The same record objects sit in localInfoDaos and in both adapters, so one pass over the
        // by-camera adapter recycles every thumbnail; recycled bitmaps are skipped.
        if (motionAdapter != null && motionAdapter.getVideoList() != null) {
            for (JaldeZoAlarmInfoDaoList daoList : motionAdapter.getVideoList()) {
                if (daoList != null) {
                    for (JaldeZoAlarmInfoDao infoDao : daoList.getInfoDaos()) {
                        if (infoDao.getBitmap() != null && !infoDao.getBitmap().isRecycled()) {
                            infoDao.getBitmap().recycle();
                            infoDao.setBitmap(null);
                        }
                    }
                }
            }
        }
    }

    private void stopHandlerThread() {
        // Quits the looper and drops both references, so later posts are skipped; the null check
        // lets the method run more than once.
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            weakHandler = null;
            handlerThread = null;
        }
    }

    private void stopTimerWithFinish() {
        // Marks the thumbnail pass as done so the pass timeout, if it still fires, leaves the
        // screen alone.
        hasFinishDownload = true;
        if (outOfTimeTimerTask != null) {
            outOfTimeTimerTask.cancel();
            outOfTimeTimerTask = null;
        }
    }

    private void downloadVideoFailed() {
        // Can be called from the Timer thread, so the work is moved to the UI thread; the dialog
        // progress is reset for its next use and the partial file is deleted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downLoadDialog != null && downLoadDialog.isShowing()) {
                    downLoadDialog.dismiss();
                    downLoadDialog.updateLoadingVideo(0);
                }
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_alarm_faield, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                if (alarmService != null) {
                    alarmService.stopDownload();
                }
                BrinovioLocalMeidaUtils.getInstance().deleteLocalMedia(EPCommonMethod.getAlarmDownloadPath(downloadFileName), false);
            }
        });
    }

    // 新提醒弹窗
    private void switchDialog(boolean isShow) {
        if (isShow) {
            // The dialog is built once and reused, and never shown while the activity is
            // finishing.
            if (!isFinishing()) {
                if (newAlarmDialog == null) {
                    newAlarmDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_update_new_alarm, R.string.refresh, R.string.cancel, R.color.ep_color_common_first, R.color.red);
                    newAlarmDialog.setCanceledOnTouchOutside(false);
                    newAlarmDialog.setClicklistener(new OnCommonDialogClickListener());
                }
                newAlarmDialog.show();
            }
        } else {
            if (newAlarmDialog != null && newAlarmDialog.isShowing()) {
                newAlarmDialog.dismiss();
            }
        }
    }

    /**
     * Swaps the ListView adapter for the chosen tab; when records loaded but the chosen grouping
     * is empty, the failure panel is shown.
     */
    private class MyTabSelectListener implements OnTabSelectListener {
        @Override
        public void onTabSelect(int position) {
            if (position == 0) {
                if (motionTimeAdapter != null) {
                    motionsView.setAdapter(motionTimeAdapter);
                    motionTimeAdapter.notifyDataSetChanged();
                }
                // hasResize is true only after initAdapter built both adapters, so they are
                // non-null when this check goes further.
                if (hasResize && localInfoDaos.size() > 0 && motionTimeAdapter.getVideoList().size() == 0) {
                    lr_motion_loading.setVisibility(View.VISIBLE);
                    animateMotion.setVisibility(View.GONE);
                    motionFailed.setVisibility(View.VISIBLE);
                }
            } else {
                if (motionAdapter != null) {
                    motionsView.setAdapter(motionAdapter);
                    motionAdapter.notifyDataSetChanged();
                }
                if (hasResize && localInfoDaos.size() > 0 && motionAdapter.getVideoList().size() == 0) {
                    lr_motion_loading.setVisibility(View.VISIBLE);
                    animateMotion.setVisibility(View.GONE);
                    motionFailed.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onTabReselect(int position) {

        }
    }

    /**
     * Service callbacks; each moves its work to the UI thread or the background handler before
     * touching views or the shared records.
     */
    private class EPAlaramCallback implements EPRemoteAlarmService.EPRemoteAlarmCallback {

        // 获取阿拉姆文件失败
        @Override
        public void onGetAlarmFileFailed(int errorCode) {
            // A failed camera is treated like one with no alarms, and loading goes on with the
            // next camera.
            computeAdapter();
        }

        // 获取阿拉姆文件成功
        @Override
        public void onGetAlarmFileSucceed(final ArrayList<PushAlarmFile> files) {

            if (files.size() == 0) {
                computeAdapter();
                return;
            }

            // 延后整理数据
            if (weakHandler != null) {
                // Parsing runs on the background thread, then computeAdapter moves loading on.
                weakHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        for (int i = 0; i < files.size(); i++) {
                            // Each file payload is a JSON array of entries naming the alarm's
                            // image and video files.
                            Type type = new TypeToken<List<JaldeZoAlarmVideoInfoDao>>() {
                            }.getType();
                            List<JaldeZoAlarmVideoInfoDao> videoInfoDaos = gson.fromJson(files.get(i).getFile(), type);
                            // Payloads that fail to parse or hold fewer than two entries add no
                            // record.
                            if (videoInfoDaos == null || videoInfoDaos.size() < 2) {
                                continue;
                            }

                            JaldeZoAlarmInfoDao infoDao = new JaldeZoAlarmInfoDao();
                            infoDao.setAddTime(files.get(i).getAlarmTime());
                            infoDao.setAlarmId(files.get(i).getAlarmId());
                            infoDao.setDevId(files.get(i).getDevId());
                            infoDao.setBitmap(null);

                            // Entries ending in .jpg give the image path and any other entry a
                            // renamed video path; if several entries match, the last one wins.
                            for (int j = 0; j < videoInfoDaos.size(); j++) {
                                if (videoInfoDaos.get(j).getFileName().endsWith(".jpg")) {
                                    infoDao.setImagePath(videoInfoDaos.get(j).getFileName());
                                } else {
                                    String path = EPCommonMethod.renameAlarmFile(videoInfoDaos.get(j).getFileName());
                                    infoDao.setVideoPath(path);
                                }
                            }

                            // Records from a device missing from the map get no device name.
                            if (nameToGid != null && nameToGid.containsKey(infoDao.getDevId())) {
                                String cameraName = nameToGid.get(infoDao.getDevId());
                                if (cameraName == null) {
                                    cameraName = "";
                                }
                                infoDao.setDeviceName(cameraName);
                            }

                            localInfoDaos.add(infoDao);
                        }

                        computeAdapter();
                    }
                });
            }
        }

        // 连接成功
        @Override
        public void onConnectDeviceSucceed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a connection, the image of the current record is fetched.
                    downloadNext(false);
                }
            });
        }

        // 连接失败
        @Override
        public void onConnectDeviceFailed(int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed connection skips to the next record from another device.
                    startDownLoad(true);
                }
            });
        }

        // 图片下载完成
        @Override
        public void onDownloadFinish(ByteBuffer buffer) {
            if (weakHandler != null) {
                // Decoding goes to the background thread.
                weakHandler.post(new ResizeRunnable(buffer));
            }
        }

        // 图片下载失败
        @Override
        public void onDownloadFailed(int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed image leaves the record without a bitmap, so resizeList drops it
                    // later.
                    downloadNext(true);
                    if (downloadTimerTask != null) {
                        downloadTimerTask.cancel();
                        downloadTimerTask = null;
                    }
                }
            });
        }

        // 视频下载失败
        @Override
        public void onDownloadVideoFailed() {
            downloadVideoFailed();
        }

        // 视频下载进度
        @Override
        public void onDownloadVideoRate(final int percent) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Progress below 100 updates the dialog and cancels the timeout; 100 or more
                    // is handled once per download, as hasFinish is false only between doCancel
                    // and the first such call.
                    if (percent < 100) {
                        if (downLoadDialog != null) {
                            downLoadDialog.updateLoadingVideo(percent);
                        }
                        if (downloadTimerTask != null) {
                            downloadTimerTask.cancel();
                            downloadTimerTask = null;
                        }
                    } else {
                        if (!hasFinish) {
                            if (percent == 100) {
                                hasFinish = true;
                            }
                            if (downloadTimerTask != null) {
                                downloadTimerTask.cancel();
                                downloadTimerTask = null;
                            }

                            if (downLoadDialog != null) {
                                downLoadDialog.dismiss();
                                downLoadDialog.updateLoadingVideo(0);
                            }
                            // Registers the finished file as local media for this camera.
                            BrinovioLocalMeidaUtils.getInstance().addLocalMedia(EPCommonMethod.getAlarmDownloadPath(downloadFileName), System.currentTimeMillis(), true, gid, true);
                            ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_download_alarm_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);

                            // Finds the camera group and then the record by alarm id; the by-time
                            // adapter holds the same object, so both lists show the downloaded
                            // state.
                            for (JaldeZoAlarmInfoDaoList daoList : motionAdapter.getVideoList()) {
                                if (daoList.getDevId().equals(gid)) {
                                    for (JaldeZoAlarmInfoDao infoDao : daoList.getInfoDaos()) {
                                        if (infoDao.getAlarmId().equals(currentAlarmId)) {
                                            infoDao.setHasDownload(true);
                                            if (motionAdapter != null) {
                                                motionAdapter.notifyDataSetChanged();
                                            }
                                            if (motionTimeAdapter != null) {
                                                motionTimeAdapter.notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            // Shows a new-alarm dialog held back during the download.
                            if (hasNewAlarm) {
                                switchDialog(true);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Groups records by device into motionAdapter and by date into motionTimeAdapter, in order
         * of first appearance. Example: A(dev1, day1), B(dev2, day1), C(dev1, day2) gives dev1[A,
         * C], dev2[B] and day1[A, B], day2[C].
         */
        private void initAdapter() {
            motionAdapter = new EPAlarmVideoAdapter(EPActivityMotionPage.this, EPActivityMotionPage.this);
            for (int i = 0; i < localInfoDaos.size(); i++) {
                String devId = localInfoDaos.get(i).getDevId();
                boolean isAdd = true;
                // At most one group can match, since a group is created only when none does.
                for (int j = 0; j < motionAdapter.getVideoList().size(); j++) {
                    if (motionAdapter.getVideoList().get(j).getDevId().equals(devId)) {
                        motionAdapter.getVideoList().get(j).getInfoDaos().add(localInfoDaos.get(i));
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    JaldeZoAlarmInfoDaoList daoList = new JaldeZoAlarmInfoDaoList();
                    daoList.setCameraName(nameToGid.get(localInfoDaos.get(i).getDevId()));
                    daoList.setDevId(localInfoDaos.get(i).getDevId());
                    List<JaldeZoAlarmInfoDao> data = new ArrayList<>();
                    data.add(localInfoDaos.get(i));
                    daoList.setInfoDaos(data);
                    motionAdapter.getVideoList().add(daoList);
                }
            }

            motionTimeAdapter = new EPAlarmVideoByTimeAdapter(EPActivityMotionPage.this, EPActivityMotionPage.this);
            for (int i = 0; i < localInfoDaos.size(); i++) {
                // The formatted date is the group key; on ParseException the raw time is used.
                String alarmTime = localInfoDaos.get(i).getAddTime();
                try {
                    alarmTime = EPDateUtils.transferFormat(alarmTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                boolean isAdd = true;
                for (int j = 0; j < motionTimeAdapter.getVideoList().size(); j++) {
                    if (motionTimeAdapter.getVideoList().get(j).getAlarmDate().equals(alarmTime)) {
                        motionTimeAdapter.getVideoList().get(j).getInfoDaos().add(localInfoDaos.get(i));
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    JaldeZoAlarmInfoTimeDaoList infoTimeDaoList = new JaldeZoAlarmInfoTimeDaoList();
                    infoTimeDaoList.setAlarmDate(alarmTime);
                    List<JaldeZoAlarmInfoDao> data = new ArrayList<>();
                    data.add(localInfoDaos.get(i));
                    infoTimeDaoList.setInfoDaos(data);
                    motionTimeAdapter.getVideoList().add(infoTimeDaoList);
                }
            }
            // The by-time adapter is shown to match tab 0, selected in pullAlarmFromService.
            hasResize = true;
            motionsView.setAdapter(motionTimeAdapter);
            motionAdapter.notifyDataSetChanged();
            lr_motion_loading.setVisibility(View.GONE);
        }

        /**
         * Records whose thumbnail never arrived are dropped before the adapters are built.
         */
        private void resizeList() {
            for (Iterator<JaldeZoAlarmInfoDao> iterator = localInfoDaos.iterator(); iterator.hasNext(); ) {
                JaldeZoAlarmInfoDao infoDao = iterator.next();
                if (infoDao.getBitmap() == null) {
                    iterator.remove();
                }
            }
            initAdapter();
        }


        /**
         * Runs on the UI thread after each camera's result. With three cameras: index 0 and 1
         * query the next camera, and at index 2 either thumbnail fetching starts or, with no
         * records, the failure panel appears.
         */
        private void computeAdapter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gids == null) {
                        return;
                    }
                    if (currentIndex + 1 == gids.size() && localInfoDaos.size() == 0) {
                        lr_motion_loading.setVisibility(View.VISIBLE);
                        animateMotion.setVisibility(View.GONE);
                        motionFailed.setVisibility(View.VISIBLE);
                    } else if (currentIndex + 1 < gids.size()) {
                        // Without both query bounds the index does not move and no query is sent.
                        if (beforeDate != null && endDate != null && !beforeDate.isEmpty() && !endDate.isEmpty()) {
                            currentIndex += 1;
                            if (alarmService != null){
                                alarmService.startLoadingAlarmHistory(gids.get(currentIndex).getGid(), beforeDate, endDate, 25);
                            }
                        }
                    } else if (currentIndex + 1 == gids.size() && localInfoDaos.size() > 0) {
                        // The whole thumbnail pass gets 30000 ms; stopTimerWithFinish cancels this
                        // timeout when the pass ends in time.
                        startDownLoad(false);
                        if (outOfTimeTimerTask != null) {
                            outOfTimeTimerTask.cancel();
                            outOfTimeTimerTask = null;
                        }
                        outOfTimeTimerTask = new OutOfTimeTimerTask();
                        if (scheduleTimer == null) {
                            scheduleTimer = new Timer();
                        }
                        scheduleTimer.schedule(outOfTimeTimerTask, 30000L);
                    }
                }
            });
        }

        /**
         * isConnect true follows a failed connection and moves to the next device; false connects
         * to the device of the current record, or the first record when currentPos is -1.
         */
        private void startDownLoad(boolean isConnect) {
            boolean hasStart = false;
            if (isConnect) {
                // Math.max turns -1 into 0. Example: devices [A, A, B, C], currentPos 0,
                // currentGid A: records of A are skipped and the connection goes to B at index 2.
                for (int i = Math.max(currentPos, 0); i < localInfoDaos.size(); i++) {
                    if (localInfoDaos.get(i).getDevId().equals(currentGid)) {
                        continue;
                    }
                    if (alarmService != null) {
                        alarmService.downloadImage(localInfoDaos.get(i).getDevId());
                    }
                    currentGid = localInfoDaos.get(i).getDevId();
                    currentPos = i;
                    hasStart = true;
                    break;
                }
                // No record of another device is left, so the pass ends and the list is built from
                // what arrived.
                if (!hasStart) {
                    if (alarmService != null) {
                        alarmService.stopDownloadImage();
                    }
                    stopTimerWithFinish();
                    resizeList();
                }
            } else {
                if (currentGid == null) {
                    if (alarmService != null) {
                        alarmService.downloadImage(localInfoDaos.get(0).getDevId());
                    }
                    currentGid = localInfoDaos.get(0).getDevId();
                } else {
                    if (alarmService != null) {
                        alarmService.downloadImage(localInfoDaos.get(currentPos == -1 ? 0 : currentPos).getDevId());
                    }
                    currentGid = localInfoDaos.get(currentPos == -1 ? 0 : currentPos).getDevId();
                }
            }
        }

        private void downloadNext(boolean isNext) {
            // isNext true advances to the next record and ends the pass after the last; false
            // fetches the current record's image after a new connection.
            if (isNext) {
                if (localInfoDaos == null || currentPos + 1 >= localInfoDaos.size()) {
                    if (alarmService != null) {
                        alarmService.stopDownloadImage();
                    }
                    stopTimerWithFinish();
                    resizeList();
                } else {
                    currentPos += 1;
                    // Example with devices [A, A, B]: 0 to 1 reuses A's connection and fetches by
                    // file name; 1 to 2 drops it and connects to B, whose success callback fetches
                    // record 2.
                    if (!currentGid.equals(localInfoDaos.get(currentPos).getDevId())) {
                        if (alarmService != null) {
                            alarmService.stopDownloadImage();
                        }
                        startDownLoad(false);
                    } else {
                        if (alarmService != null) {
                            alarmService.downLoadWithFileName(localInfoDaos.get(currentPos).getImagePath());
                        }
                    }
                }
            } else {
                if (alarmService != null) {
                    alarmService.downLoadWithFileName(localInfoDaos.get(currentPos == -1 ? 0 : currentPos).getImagePath());
                }
            }
        }

        /**
         * Runs on the background thread; the bitmap goes on the record at currentPos, then the
         * next download is started on the UI thread.
         */
        private class ResizeRunnable implements Runnable {

            private ByteBuffer byteBuffer;

            ResizeRunnable(ByteBuffer byteBuffer) {
                this.byteBuffer = byteBuffer;
            }

            @Override
            public void run() {
                try {
                    // With no buffer or no accessible array, nothing is decoded and downloadNext
                    // is not called here.
                    if (byteBuffer == null) {
                        return;
                    }
                    if (!byteBuffer.hasArray()) {
                        return;
                    }
                    String imagePath = localInfoDaos.get(currentPos).getImagePath();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteBuffer.array(), 0, byteBuffer.array().length);
                    // Devices missing from the map are treated as EPNC1 when scaling.
                    EPConstantValue.DeviceInfoType deviceInfoType = EPApplication.getInstance().getGidToDevInfo().get(currentGid);
                    if (deviceInfoType == null){
                        deviceInfoType = EPConstantValue.DeviceInfoType.EPNC1;
                    }

                    bitmap = EPVideoImageManager.getInstance().getSmallBitmap(bitmap, imagePath, true, deviceInfoType);
                    // A record counts as downloaded when its video file is already present
                    // locally.
                    if (BrinovioLocalMeidaUtils.getInstance().isHasDownload(EPCommonMethod.getAlarmDownloadPath(localInfoDaos.get(currentPos).getVideoPath()))) {
                        localInfoDaos.get(currentPos).setHasDownload(true);
                    } else {
                        localInfoDaos.get(currentPos).setHasDownload(false);
                    }
                    localInfoDaos.get(currentPos).setBitmap(bitmap);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadNext(true);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadNext(true);
                        }
                    });
                }
            }
        }
    }

    // 新提醒点击事件
    private class OnCommonDialogClickListener implements EPNotifyCommonDialog.ClickListenerInterface {
        @Override
        public void doFirst() {
            // Refresh reloads every camera from the start; both buttons clear the pending flag.
            pullAlarmFromService();
            switchDialog(false);
            hasNewAlarm = false;
        }

        @Override
        public void doSecond() {
            switchDialog(false);
            hasNewAlarm = false;
        }
    }

    // 视频下载超时
    private class OutOfDownloadTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; downloadVideoFailed moves to the UI thread itself.
            downloadVideoFailed();
        }
    }

    // 图片加载超时
    private class OutOfTimeTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only acts if the pass is still running; removing the callback stops late
                    // results from changing the list, then the failure panel is shown.
                    if (!hasFinishDownload) {
                        alarmService.stopDownloadImage();
                        alarmService.setAlarmCallback(null);
                        lr_motion_loading.setVisibility(View.VISIBLE);
                        animateMotion.setVisibility(View.GONE);
                        motionFailed.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
