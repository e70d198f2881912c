/*
 * Shows the signed-in user's cameras in a list and handles opening, adding, deleting and
 * refreshing them. A background EPPullCameraInfoLTService fetch posts its result to ChooHandler.
 * The handler rebuilds the application-wide device list that the adapter reads, registers each gid
 * for alarm push, and starts a chain of snapshot downloads through the bound
 * EPPullCameraShotLTService, one row at a time. Deletion depends on the row: shared cameras are
 * removed by share code over HTTP, while own online cameras are first unbound through the service,
 * whose callbacks then send the removal by uuid. Local broadcasts update online state and the
 * alarm badge, tear down on logout and trigger refreshes, and successful adds and deletes end by
 * pulling the list again.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPDeviceAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ApplyShareCodeDao;
import com.brinovio.eapilpanorama.dao.EPShareCode;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDaoList;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.services.EPPullCameraInfoLTService;
import com.brinovio.eapilpanorama.services.EPPullCameraShotLTService;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.VerticalSwipeRefreshLayout;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPAppleDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.Attributes;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * Acts as its own click handler for header buttons, its own row-tap handler, the adapter's
 * delete-request listener and the swipe-to-refresh listener.
 */
public class EPChooseDeviceActivity extends BrinovioActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EPDeviceAdapter.EPOnDevDeleteListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(id = R.id.ep_list_choose_device)
    private ListView dev_list;
    @ViewInject(id = R.id.ep_lr_chodev_left)
    private RelativeLayout btn_user;
    @ViewInject(id = R.id.ep_lr_remind_unread)
    private RelativeLayout lr_motion;
    @ViewInject(id = R.id.ep_lr_video_loading)
    private RelativeLayout loading_lr;
    @ViewInject(id = R.id.epr_video_loading)
    private RelativeLayout template_loading_lr;
    @ViewInject(id = R.id.epr_device_loading_view)
    private RelativeLayout loadingView;
    @ViewInject(id = R.id.ep_refesh_layout)
    private VerticalSwipeRefreshLayout refreshLayout;
    @ViewInject(id = R.id.ep_tx_device_load_error)
    private TextView erroText;
    @ViewInject(id = R.id.ep_check_reminder)
    private CheckBox chkReminder;
    /**
     * No setOnClickListener call is made for this view in onCreate; the annotation's click
     * attribute names onClick, whose ep_tx_invitation_code case opens the share-code dialog.
     */
    @ViewInject(click = "onClick", id = R.id.ep_tx_invitation_code)
    private TextView tx_invitation_code;

    @ViewInject(id = R.id.ep_btn_device_reload)
    private Button btnReload;
    /**
     * Gates swipe refresh. It starts false and only ChooHandler sets it true, so a swipe does
     * nothing until the first list result arrives. Each pull started from here sets it false
     * again, so a second swipe cannot start another pull before the handler answers.
     */
    private boolean canRefesh = false;
    private static final String ADD_TARGET = "add_target";
    /**
     * Created in onCreate and passed to every EPPullCameraInfoLTService, which posts the list
     * result back through it.
     */
    private ChooHandler chooHandler;
    /**
     * Used by DeviceBroadcastReceiver, which is registered in onResume and unregistered in
     * onPause, so it only hears these actions while the activity is in the foreground.
     */
    private IntentFilter filter;
    /**
     * Row index saved when the delete dialog opens. The delete callback and deleteDeviceByUUID
     * read it later against whatever the shared list holds at that moment.
     */
    private int deletePosition;
    /**
     * Gid of the own camera being unbound, kept so onClearTFRsult can call unbindDevice again with
     * it. It is set to null when the delete goes straight to removal by uuid.
     */
    private String delGid;
    private AppleDialog delDialog;
    private EPAppleDialog addShareDialog;
    private LocalBroadcastManager localBroadcastManager;
    private DeviceBroadcastReceiver receiver;
    private EPDeviceAdapter deviceAdapter;
    private String shareCode;
    /**
     * Position in the shared list of the snapshot now being downloaded. The download callbacks
     * move it forward by one until the last row.
     */
    private int index;
    /**
     * Null until onServiceConnected runs, which is why every use in this class checks it first.
     */
    private EPPullCameraShotLTService cameraShotLTService;
    private ServiceConnection serviceConnection;
    private EPNotifyCommonDialog shareCountDialog;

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
        // Pairs with the registerReceiver call at the end of onResume.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The logout and share-removal receiver is removed here rather than in onPause, so those
        // broadcasts still reach this activity while it is in the background.
        unBindLocal();
        if (localBroadcastManager != null && locaBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_choose_device);
        EPNavHelpUtils.initState(this);
        final LayoutInflater inflater = getLayoutInflater();
        refreshLayout.setColorSchemeResources(R.color.ep_theme_color);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressViewOffset(true, 5, 20);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        EPCommonMethod.ensureExpire(getApplicationContext());
        // 添加摄像头按钮
        View target = inflater.inflate(R.layout.ep_compon_adddev_target, null);
        target.setOnClickListener(new AddTargetClick());
        target.setVisibility(View.VISIBLE);
        target.setTag(ADD_TARGET);


        btn_user.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        lr_motion.setOnClickListener(this);

        // Footer is added before setAdapter, which older ListView versions require for footers to
        // appear.
        this.dev_list.addFooterView(target);
        this.dev_list.setOnItemClickListener(this);
        deviceAdapter = new EPDeviceAdapter(this, this);
        this.dev_list.setAdapter(deviceAdapter);
        deviceAdapter.setMode(Attributes.Mode.Single);

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        receiver = new DeviceBroadcastReceiver();
        filter = new IntentFilter();
        //登出推送广播
        IntentFilter filterLocal = new IntentFilter("EP_MESSAGE_LOGOUT");
        filterLocal.addAction("EP_MESSAGE_REMOVE_FROM_SHARE");
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, filterLocal);

        // Only EP_DEVICE_STATUS_NOTIFACTION and EP_ACTION_ALARM have handling in
        // DeviceBroadcastReceiver; the other actions in this filter arrive and cause nothing.
        filter.addAction("device_tempalte_info");
        filter.addAction("pull_device_info");
        filter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        filter.addAction("EP_DEVICE_STATUS_NOTIFACTION");
        filter.addAction("EP_ACTION_ALARM");
        chooHandler = new ChooHandler(this);
        // Binding starts the async connection. Until onServiceConnected sets cameraShotLTService,
        // ChooHandler applies only cached bitmaps and starts no snapshot chain.
        bindLocal();
    }

    @Override
    public void onResume() {
        super.onResume();
        //显示消息未读标识
        if (EPApplication.getInstance().isHasNewReminder()) {
            chkReminder.setChecked(true);
        } else {
            chkReminder.setChecked(false);
        }
        if (EPApplication.getInstance().getGlobalInfoList().size() <= 0) {
            chkReminder.setChecked(false);
        }

        // Every resume fetches the device list again, with the result coming back through
        // chooHandler. The device receiver is registered afterwards and stays registered until
        // onPause.
        EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_lr_chodev_left:
                finish();
                break;
            case R.id.ep_lr_remind_unread: //报警界面
                // the motion page opens only if at least one device has no share code (an own device)
                boolean canBrowser = false;
                for (JaldeZoCameraInfoDao cameraInfo : EPApplication.getInstance().getGlobalInfoList()) {
                    if (cameraInfo.getSharecode() != null && !cameraInfo.getSharecode().isEmpty()) {
                        continue;
                    }
                    canBrowser = true;
                    break;
                }
                if (canBrowser) {
                    Intent reminderPage = new Intent(this, EPActivityMotionPage.class);
                    startActivity(reminderPage);
                }
                break;
            case R.id.ep_tx_invitation_code:  //添加设备
                // Example: a stored count of 3 gives res 2 and opens the dialog. A count of 5
                // gives res 0, stores the current time through setExpire and shows the limit
                // toast. A count of 7 gives -2 and shows only the toast.
                int moreCount = EPCommonMethod.getShareCount(EPChooseDeviceActivity.this);
                int eachDay = 5;
                int res = eachDay - moreCount;
                if (res <= 0) {
                    if (res == 0) {
                        EPCommonMethod.setExpire(this, System.currentTimeMillis());
                    }
                    ShowToast.makeTextAnim(this, R.string.ep_tx_share_count_uper_limit, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                } else {
                    addShareDialog = new EPAppleDialog(this, getResources().getString(R.string.ep_tx_invation_code), R.string.ep_tx_invation_code, R.string.ep_tx_ok, R.string.cancel, getResources().getString(R.string.ep_tx_invation_code));
                    addShareDialog.setSecondColor(R.color.red);
                    // Only doCancel submits the entered code through addDevice; doConfirm just
                    // closes the dialog.
                    addShareDialog.setClicklistener(new EPAppleDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            addShareDialog.cancel();
                        }

                        @Override
                        public void doCancel() {
                            addShareDialog.cancel();
                            addDevice();
                        }
                    });
                    addShareDialog.show();  //添加新设备
                }
                break;
        }
    }

    private void addDevice() {
        // Reads the code from the dialog instance after it has been cancelled. A null or empty
        // code shows an error toast and sends nothing.
        String shareCode = addShareDialog.getEditCode();
        if (shareCode == null || shareCode.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_share_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        } else {
            // 添加设备到个人名下
            Map<String, String> authorMap = new HashMap<>();
            String url = EPConstantValue.EP_BASE_URL + "/user/employtsharecode?sharecode=" + shareCode;
            try {
                // If the token encoding throws, the trace is printed and the request still goes
                // out, without an Authorization header.
                authorMap.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // AddShareEquitListener handles the reply, including the daily attempt counter.
            EPStringRequest request = new EPStringRequest(Request.Method.GET, url, new AddShareEquitListener(), authorMap);
            EPApplication.getInstance().getRequestQueue().add(request);
        }
    }

    @Override
    public void onRefresh() {
        if (this.canRefesh) {
            // Cleared before the pull starts so overlapping swipes are ignored until ChooHandler
            // sets it back to true.
            canRefesh = false;
            EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeated taps return here before any permission request.
        if (EPNoFastClickUtils.isFastClick()) {
            return;
        }
        // Both permission helpers must return true in this call; if either returns false, this tap
        // opens nothing.
        if (EPCommonMethod.requestWritePermission(this) && EPCommonMethod.requestReadPermission(this)) {
            onPermissionGrant(position);
        }
    }

    private void onPermissionGrant(int position) {
        // Returns unless the adapter's isCloseEvent reports true.
        if (!deviceAdapter.isCloseEvent()) {
            return;
        }

        // The position indexes the shared list directly, in the order ChooHandler built it: owned
        // cameras first, then shared ones.
        JaldeZoCameraInfoDao info = EPApplication.getInstance().getGlobalInfoList().get(position);
        // Only a device that has been refreshed and reported offline is blocked; a device that has
        // not been refreshed yet opens even if isOnline is false.
        if (info.isRefresh() && !info.isOnline()) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_device_offline, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }

        // A missing or empty pmd is written back into the shared entry as EPNC1 before it is
        // passed on.
        if (info.getPmd() == null || info.getPmd().isEmpty()) {
            info.setPmd(EPConstantValue.DeviceInfoType.EPNC1.toString());
        }

        EPRemotePlayActivity.intentTo(this, info.getName(), info.getTemplate(), info.getUuid(), info.getGid(), info.getSharecode(), info.getMatrix(), info.getPmd());
    }


    @Override
    public void onDevDelClickListener(int position) {
        // The dialog and its callback are built once and reused. Only deletePosition changes
        // between uses, and it is set before the dialog is shown.
        if (delDialog == null) {
            delDialog = new AppleDialog(this, R.string.ep_tx_if_delete_camera, R.string.ep_tx_delete, R.string.ep_tx_cancel, "");
            delDialog.setCanceledOnTouchOutside(false);
            delDialog.setBold(true);
            delDialog.setFirstColor(R.color.red);
            delDialog.setClicklistener(delCameraCallback);
        }
        this.deletePosition = position;
        delDialog.show();
    }

    private void showLoading() {
        if (loading_lr != null) {
            loading_lr.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loading_lr != null) {
            loading_lr.setVisibility(View.GONE);
        }
    }

    // delete share carame
    private void deleteShareCarame(String sharecode, final String gid) {
        // Sends a JSON array holding one EPShareCode. If the token encoding fails, the POST goes
        // out without Authorization.
        Map<String, String> hearder = new HashMap<>();
        List<EPShareCode> listShareCode = new ArrayList<>();
        EPShareCode shareCode = new EPShareCode();
        shareCode.setSharecode(sharecode);
        listShareCode.add(shareCode);
        try {
            hearder.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String obj = EPUtilsClass.ObjectToJson(listShareCode);
        String url = EPConstantValue.EP_BASE_URL + "/user/removeShareCamera";
        // The gid is handed to DelShareResponseListener so it can drop alarm-push registration for
        // this camera when the server reports success.
        BrinovioGsonRequest<ResultTypeDao> mAddSharDevice = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, url, obj, ResultTypeDao.class, new DelShareResponseListener(gid), hearder);
        EPApplication.getInstance().getRequestQueue().add(mAddSharDevice);
    }

    // delete carame by uuid
    private void deleteDeviceByUUID() throws NoSuchAlgorithmException {
        // Reads the uuid at deletePosition when the method is called. A token encoding exception
        // propagates so each caller can show its own failure toast.
        JaldeZoCameraInfoDao dao = EPApplication.getInstance().getGlobalInfoList().get(deletePosition);
        String uuid = dao.getUuid();
        String delUrl = EPConstantValue.EP_BASE_URL + "/camera/remove";
        Map<String, String> delHeader = new HashMap<>();
        delHeader.put("Authorization", EPUtilsClass.getEncodeToken());
        // The server reply goes to ResponseListener, which pulls the list again on code 0.
        BrinovioGsonRequest<ResultTypeDao> delRequest = new BrinovioGsonRequest<>(
                delUrl + "?cameraid=" + uuid,
                ResultTypeDao.class,
                null,
                new ResponseListener(),
                delHeader);
        EPApplication.getInstance().getRequestQueue().add(delRequest);
    }

    // snapshot download and device unbind callbacks
    private class LTCameraShotBack implements EPPullCameraShotLTService.OnDownloadCallback {
        @Override
        public void onDownloadSuccess(final Bitmap bitmap) {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The running transfer is stopped before the next download is started, so only
                    // one snapshot download runs at a time.
                    if (cameraShotLTService != null) {
                        cameraShotLTService.stopDualController();
                    }

                    // Bounds check in case the list has been rebuilt smaller since the download
                    // began. For example, index 3 with size 2 stores nothing, and the chain stops.
                    if (EPApplication.getInstance().getGlobalInfoList().size() > 0 && EPApplication.getInstance().getGlobalInfoList().size() > index) {
                        EPApplication.getInstance().getGlobalInfoList().get(index).setBitmap(bitmap);
                        deviceAdapter.notifyDataSetChanged();
                        // Starts the next row's download. For example, starting at index 0 with
                        // three rows, it downloads rows 0, 1 and 2 and then stops.
                        if (index + 1 < EPApplication.getInstance().getGlobalInfoList().size()) {
                            index++;
                            cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(index).getGid());
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraShotLTService != null) {
                        cameraShotLTService.stopDualController();
                    }
                    deviceAdapter.notifyDataSetChanged();
                    // A failed snapshot still moves the chain on, so one bad row does not stop the
                    // rest.
                    if (index + 1 < EPApplication.getInstance().getGlobalInfoList().size()) {
                        index++;
                        cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(index).getGid());
                    }
                }
            });

        }

        @Override
        public void onDeleteFailed() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    deviceAdapter.notifyDataSetChanged();
                    loading_lr.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDeleteSuccess() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        deleteDeviceByUUID();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        deviceAdapter.notifyDataSetChanged();
                        loading_lr.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onClearTFRsult(boolean result) {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result) { // 卡内数据清除完毕后，执行下一步
                        if (cameraShotLTService != null) {
                            cameraShotLTService.unbindDevice(delGid);
                        } else {
                            ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            loading_lr.setVisibility(View.GONE);
                        }
                    } else {
                        ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        loading_lr.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /* delete alert dialog */
    private AppleDialog.ClickListenerInterface delCameraCallback = new AppleDialog.ClickListenerInterface() {
        // doConfirm only closes the dialog; the delete itself runs in doCancel.
        @Override
        public void doConfirm() {
            delDialog.dismiss();
        }

        @Override
        public void doCancel() {
            delDialog.dismiss();
            // The loading layer stays up across the async delete. Response callbacks hide it, or
            // ChooHandler does after a successful removal triggers a new pull.
            showLoading();
            JaldeZoCameraInfoDao cameraInfoDao = EPApplication.getInstance().getGlobalInfoList().get(deletePosition);
            // A non-empty share code marks a camera shared with this user, which is removed by
            // share code instead of being unbound.
            if (cameraInfoDao.getSharecode() != null && !"".equals(cameraInfoDao.getSharecode())) {
                shareCode = cameraInfoDao.getSharecode();
                String gid = cameraInfoDao.getGid();
                deleteShareCarame(shareCode, gid);
            } else {
                if (cameraShotLTService != null) {
                    delGid = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).getGid();
                    boolean online = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).isOnline();
                    // An own camera with a gid that is online is unbound through the service
                    // first. Otherwise delGid is cleared and the server removal by uuid is sent
                    // directly.
                    if (delGid != null && !delGid.isEmpty() && online) {
                        cameraShotLTService.unbindDevice(delGid);
                    } else {
                        try {
                            delGid = null;
                            deleteDeviceByUUID();
                        } catch (NoSuchAlgorithmException e) {
                            ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            hideLoading();
                        }
                    }
                } else {
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    hideLoading();
                }
            }
        }
    };

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity alive. Messages that arrive after it is collected are dropped.
     */
    private static class ChooHandler extends Handler {
        private WeakReference<EPChooseDeviceActivity> chooseDeviceActivity;

        ChooHandler(EPChooseDeviceActivity chooseDeviceActivity) {
            this.chooseDeviceActivity = new WeakReference<EPChooseDeviceActivity>(chooseDeviceActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (chooseDeviceActivity.get() == null) {
                return;
            }
            // Before the switch, every message that finds the activity alive re-enables swipe
            // refresh and stops the spinner, whatever its what value.
            chooseDeviceActivity.get().canRefesh = true;
            chooseDeviceActivity.get().refreshLayout.setRefreshing(false);
            EPChooseDeviceActivity activity = chooseDeviceActivity.get();
            switch (msg.what) {
                case 26209:
                    activity.hideLoading();
                    ShowToast.makeTextAnim(activity, R.string.ep_tx_get_device_list_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                case 1634:
                    // For this what value, msg.obj carries the JaldeZoCameraInfoDaoList. A null
                    // list shows a toast and returns at once, skipping super.handleMessage.
                    JaldeZoCameraInfoDaoList dao = (JaldeZoCameraInfoDaoList) msg.obj;
                    if (dao == null) {
                        if (activity != null) {
                            ShowToast.makeTextAnim(activity, R.string.ep_tx_get_device_list_failed, 3000, R.style.anim_view, R.drawable.ep_shape_toast__bg);

                        }
                        return;
                    }
                    //更新设备列表
                    EPApplication.getInstance().getGlobalInfoList().clear();
                    if (dao.getCameraown() != null) {
                        EPApplication.getInstance().getGlobalInfoList().addAll(dao.getCameraown());
                    }

                    if (dao.getCamerashare() != null) {
                        EPApplication.getInstance().getGlobalInfoList().addAll(dao.getCamerashare());
                    }
                    activity.deviceAdapter.notifyDataSetChanged();
                    int index = -1;
                    // Registers each gid with a non-empty value for alarm push, flagged true for
                    // shared cameras. The try/catch keeps an exception here from stopping the list
                    // update below.
                    try {
                        for (JaldeZoCameraInfoDao item : EPApplication.getInstance().getGlobalInfoList()) {
                            if (item == null || item.getGid() == null || item.getGid().isEmpty()) {
                                continue;
                            }

                            if (item.getSharecode() != null && item.getSharecode().length() > 0) {
                                BrinovioAlarmPushTools.getInstance().addGid(item.getGid(), true);
                            } else {
                                BrinovioAlarmPushTools.getInstance().addGid(item.getGid(), false);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Example: with rows whose gids are null, A and B and the service bound, index
                    // becomes 1, download of A starts, and the callback chain continues to B.
                    // Cached bitmaps are applied to every row either way.
                    for (int i = 0; i < EPApplication.getInstance().getGlobalInfoList().size(); i++) {
                        if (activity.cameraShotLTService != null) {
                            String gid = EPApplication.getInstance().getGlobalInfoList().get(i).getGid();
                            if (gid != null) {
                                if (index == -1) {
                                    index = i;
                                }
                            }
                        }
                        Bitmap bitmap = EPVideoImageManager.getInstance().getCahcedBitmap(EPApplication.getInstance().getGlobalInfoList().get(i).getGid());
                        if (bitmap != null) {
                            EPApplication.getInstance().getGlobalInfoList().get(i).setBitmap(bitmap);
                        }
                    }

                    // The local index, which shadows the activity field, stays -1 when the service
                    // is not bound or no row has a gid; in that case no download starts.
                    if (index != -1) {
                        activity.cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(index).getGid());
                        activity.index = index;
                    }

                    activity.deviceAdapter.notifyDataSetChanged();
                    activity.hideLoading();
                    break;
                case 1636:
                    activity.hideLoading();
                    // This what value forces a logout after hiding the loading layer.
                    EPUtilsClass.forceToLogout();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void bindLocal() {
        if (serviceConnection == null) {
            // The connection is created once. On connect it keeps the service and installs the
            // callbacks that drive snapshots and deletes.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    cameraShotLTService = ((EPPullCameraShotLTService.EPPullCameraShotBinder) service).getService();
                    cameraShotLTService.setCallback(new LTCameraShotBack());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
        }
        Intent intent = new Intent(this, EPPullCameraShotLTService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }


    // unbind the snapshot service
    private void unBindLocal() {
        if (serviceConnection != null) {
            // Nulled after unbinding so a second call, such as a logout broadcast followed by
            // onDestroy, does not unbind twice.
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Registered in onCreate and removed only in onDestroy.
     */
    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout it closes any open dialog, marks the logged-out state, clears every
            // alarm-push gid and unbinds the snapshot service; the activity itself stays open.
            if (intent.getAction().equals("EP_MESSAGE_LOGOUT")) {
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                }
                if (addShareDialog != null && addShareDialog.isShowing()) {
                    addShareDialog.dismiss();
                }
                EPCommonMethod.setLogout(EPChooseDeviceActivity.this, true);
                BrinovioAlarmPushTools.getInstance().removeAllGid();
                unBindLocal();
            } else if (intent.getAction().equals("EP_MESSAGE_REMOVE_FROM_SHARE")) {
                // Being removed from a share triggers a fresh list pull and blocks swipe refresh
                // until ChooHandler answers.
                canRefesh = false;
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
            }
        }
    };

    /*
    * 广播
    * */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EP_DEVICE_STATUS_NOTIFACTION")) {
                String gid = intent.getStringExtra("gid");
                // A missing status extra reads as false, so the device is marked offline.
                boolean status = intent.getBooleanExtra("status", false);
                for (int i = 0; i < EPApplication.getInstance().getGlobalInfoList().size(); i++) {
                    // Every row whose gid matches is updated; rows with a null gid are skipped.
                    if (EPApplication.getInstance().getGlobalInfoList().get(i).getGid() != null && EPApplication.getInstance().getGlobalInfoList().get(i).getGid().equals(gid)) {
                        if (status) {
                            EPApplication.getInstance().getGlobalInfoList().get(i).setOnline(true);
                            deviceAdapter.notifyDataSetChanged();
                        } else {

                            EPApplication.getInstance().getGlobalInfoList().get(i).setOnline(false);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (intent.getAction().equals("EP_ACTION_ALARM")) {
                if (chkReminder != null) {
                    chkReminder.setChecked(true);
                }
            }
        }
    }

    /**
     * Handles the server reply to removal by uuid, whether it came from the direct path or after a
     * successful unbind.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A 401 forces a logout. Any other error, including a null error, shows a network
            // toast and hides the loading layer.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                deviceAdapter.notifyDataSetChanged();
                hideLoading();
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            // Code 0 means success: a toast shows and the list is pulled again, and ChooHandler
            // later hides the loading layer. Any other code shows the failure toast and hides it
            // right away.
            if (response.getCode() == 0) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                //删除成功后，拉取数据
                canRefesh = false;
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                hideLoading();
            }
        }
    }

    /**
     * Click handler for the list footer, opening the device-type chooser.
     */
    private class AddTargetClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EPChooseDeviceActivity.this, EPActivityChooseDeviceType.class);
            startActivity(intent);

        }
    }

    //apply for share code
    class AddShareEquitListener implements BrinovioUIDataListener<String> {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(String response) {
            // The raw response string is parsed into ApplyShareCodeDao before its code is read.
            ApplyShareCodeDao apply = (ApplyShareCodeDao) EPUtilsClass.StringToObject(response, ApplyShareCodeDao.class);
            int code = apply.getCode();
            if (code == 0) {
                //刷新信息列表
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
            } else {
                // This code shows its own toast and leaves the attempt counter unchanged.
                if (code == 101066) {
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_quit_exist, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                } else {
                    // Example: an old count of 1 is stored as 2, and the message shows 4 minus 1,
                    // which is 3. That equals 5 minus the new count, the remaining attempts under
                    // the limit of 5 used in onClick.
                    int moreCount = EPCommonMethod.getShareCount(EPChooseDeviceActivity.this);
                    EPCommonMethod.setShareCount(EPChooseDeviceActivity.this, moreCount + 1);
                    shareCountDialog = new EPNotifyCommonDialog(EPChooseDeviceActivity.this, R.string.ep_tx_share_count, R.string.ep_tx_ok, -1, R.color.ep_color_common_first, 0);
                    String temp = getResources().getString(R.string.ep_tx_share_count);
                    int eachDay = 4;
                    String message = String.format(temp, (eachDay - moreCount));
                    shareCountDialog.setNotifyMessage(message);
                    shareCountDialog.setCanceledOnTouchOutside(false);
                    shareCountDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                        @Override
                        public void doFirst() {
                            if (shareCountDialog != null && shareCountDialog.isShowing()) {
                                shareCountDialog.dismiss();
                            }
                        }

                        @Override
                        public void doSecond() {
                            if (shareCountDialog != null && shareCountDialog.isShowing()) {
                                shareCountDialog.dismiss();
                            }
                        }
                    });
                    shareCountDialog.show();
                }
            }

        }
    }

    //delete  share carame
    class DelShareResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        /**
         * Shadows the outer delGid field and holds the gid given when the request was made, so the
         * alarm-push removal targets the camera that was deleted.
         */
        private String delGid;

        DelShareResponseListener(String delGid) {
            this.delGid = delGid;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                hideLoading();
                deviceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            // On success the list is pulled again and the gid is dropped from alarm push. Both
            // outcomes hide the loading layer and redraw the list.
            if (response.getCode() == 0) {
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
                BrinovioAlarmPushTools.getInstance().removeGid(delGid);
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
            hideLoading();
            deviceAdapter.notifyDataSetChanged();
        }
    }
}
