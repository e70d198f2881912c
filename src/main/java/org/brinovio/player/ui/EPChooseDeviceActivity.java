/*
 * Shows the user's cameras from the application-wide global info list, lets the user open, add,
 * delete or join a shared camera, and keeps the list and snapshots current. Each resume,
 * pull-to-refresh or successful add/delete runs EPPullCameraInfoLTService on the app executor. Its
 * result reaches ChooHandler, which rebuilds the global list, registers every gid with the alarm
 * push tools and starts a snapshot chain. The chain runs through the bound
 * EPPullCameraShotLTService, with LTCameraShotBack advancing the shared index field. Owned cameras
 * are deleted by first unbinding through that service and then removing them by uuid on the
 * server; shared cameras are removed by share code. Local broadcasts update online state, react to
 * logout and to being removed from a share.
 */
package org.brinovio.player.ui;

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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.adapter.EPDeviceAdapter;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.ApplyShareCodeDao;
import org.brinovio.player.dao.EPShareCode;
import org.brinovio.player.dao.JaldeZoCameraInfoDao;
import org.brinovio.player.dao.JaldeZoCameraInfoDaoList;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.extendview.EPVideoImageManager;
import org.brinovio.player.services.EPPullCameraInfoLTService;
import org.brinovio.player.services.EPPullCameraShotLTService;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.AppleDialog;
import org.brinovio.player.utility.dialog.EPAppleDialog;
import org.brinovio.player.utility.dialog.EPNotifyCommonDialog;
import org.brinovio.player.utility.network.EPStringRequest;
import org.brinovio.player.utility.utils.Attributes;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

/**
 * 选择设备页面 点击item选择一个设备并且播放
 */
public class EPChooseDeviceActivity extends BrinovioActivity implements View.OnClickListener,
        EPDeviceAdapter.EPOnDevDeleteListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tapping this view reaches onClick, which opens the share-code dialog.
     */
    @ViewInject(click = "onClick", id = R.id.ep_tx_invitation_code)
    private TextView tx_invitation_code;

    /**
     * Kept in a field because addDevice reads the typed code from it and the logout receiver
     * dismisses it.
     */
    private EPAppleDialog addShareDialog;

    /**
     * Opens the motion page only when the global list holds at least one device.
     */
    @ViewInject(id = R.id.ep_lr_remind_unread)
    private RelativeLayout lr_motion;

    /**
     * Its spinner is stopped by ChooHandler on every message it handles, whatever the message
     * code.
     */
    @ViewInject(id = R.id.ep_refesh_layout)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(id = R.id.ep_lr_chodev_left)
    private RelativeLayout btn_user;

    @ViewInject(id = R.id.ep_list_choose_device)
    private ListView dev_list;

    @ViewInject(id = R.id.ep_lr_video_loading)
    private RelativeLayout loading_lr;

    private static final String ADD_TARGET = "add_target";
    private EPDeviceAdapter deviceAdapter;
    /**
     * Index into the global list, saved when the delete icon is tapped. doCancel,
     * deleteDeviceByUUID and ResponseListener all read it later, so it must still point at the
     * same entry when the server answers.
     */
    private int deletePosition;
    private AppleDialog delDialog;
    private ChooHandler chooHandler;
    private LocalBroadcastManager localBroadcastManager;
    private DeviceBroadcastReceiver receiver;
    private IntentFilter filter;
    /**
     * Gid of the owned device being unbound. It is set to null when the unbind step is skipped,
     * and onClearTFRsult passes it back to the service.
     */
    private String delGid;
    private ServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected runs. Deletion of owned devices and snapshot downloads are
     * skipped while it is null.
     */
    private EPPullCameraShotLTService cameraShotLTService;
    private String device_type;
    /**
     * Position in the global list of the snapshot currently being downloaded. ChooHandler sets it
     * and LTCameraShotBack moves it forward one entry per callback.
     */
    private int index;

    private EPNotifyCommonDialog shareCountDialog;
    /**
     * Number of share-code attempts allowed. AddShareEquitListener shows the remaining count as
     * this value minus the stored use count.
     */
    private int share_count = 4;

    /**
     * Starts false, so a pull-to-refresh before the first list result is ignored. Any ChooHandler
     * message sets it true, and starting a refresh or a share removal sets it false again.
     */
    private boolean canRefesh = false;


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
        // Registered in onResume, so device-status broadcasts are only handled while this screen
        // is in the foreground; the logout receiver stays registered until onDestroy.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Releases the snapshot service before teardown. unBindLocal nulls the connection, so this
        // is harmless if the logout receiver already unbound it.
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
        LayoutInflater inflater = getLayoutInflater();
        // May be null; it is only forwarded to the serial-input screen by AddTargetClick.
        device_type = getIntent().getStringExtra("device_type");
        EPCommonMethod.ensureExpire(getApplicationContext());
        refreshLayout.setColorSchemeResources(R.color.ep_theme_color);
        refreshLayout.setOnRefreshListener(this);
        // Scales the spinner in and moves its start and end offsets to 5 and 20 pixels.
        refreshLayout.setProgressViewOffset(true, 5, 20);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The add-device row is a list footer with its own click listener, so it always sits after
        // the device rows. Item positions 0..n-1 therefore map straight onto the global list.
        View view = inflater.inflate(R.layout.ep_compon_adddev_target, null);
        view.setOnClickListener(new AddTargetClick());
        view.setVisibility(View.VISIBLE);
        view.setTag(ADD_TARGET);
        btn_user.setOnClickListener(this);
        lr_motion.setOnClickListener(this);
        dev_list.addFooterView(view);
        // Item clicks go through a no-double-click listener, so a quick second tap does not open
        // playback twice.
        dev_list.setOnItemClickListener(new BrinovioItemClickLisener());
        deviceAdapter = new EPDeviceAdapter(this, this);
        dev_list.setAdapter(deviceAdapter);
        deviceAdapter.setMode(Attributes.Mode.Single);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        receiver = new DeviceBroadcastReceiver();
        filter = new IntentFilter();
        // Two receivers with different lifetimes: this filter (logout and share removal) is
        // registered now and kept until onDestroy. The device filter below is registered only
        // between onResume and onPause.
        IntentFilter intentFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        intentFilter.addAction("EP_MESSAGE_REMOVE_FROM_SHARE");
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, intentFilter);
        // Four actions are subscribed, but DeviceBroadcastReceiver acts only on
        // EP_DEVICE_STATUS_NOTIFACTION; the others are received and ignored.
        filter.addAction("device_tempalte_info");
        filter.addAction("pull_device_info");
        filter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        filter.addAction("EP_DEVICE_STATUS_NOTIFACTION");
        // The handler must exist before onResume starts the first pull, because the pull service
        // posts its result to it.
        chooHandler = new ChooHandler(this);
        // Binding is asynchronous. If the first list result arrives before onServiceConnected, no
        // snapshot download starts for it.
        bindLocal();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the device list in the background; the result comes back to
        // chooHandler on the main thread.
        EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_tx_invitation_code:
                // The same string resource serves as both title and hint of the share-code input
                // dialog.
                addShareDialog = new EPAppleDialog(this, getResources().getString(R.string.ep_tx_invation_code),
                        R.string.ep_tx_invation_code, R.string.confirm, R.string.cancel, getResources().getString(R.string.ep_tx_invation_code));
                addShareDialog.setSecondColor(R.color.red);
                // doConfirm only closes the dialog; doCancel is the path that submits the typed
                // code.
                addShareDialog.setClicklistener(new EPAppleDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        addShareDialog.cancel();
                    }

                    @Override
                    public void doCancel() {
                        addShareDialog.dismiss();
                        //添加设备到共享列表
                        addDevice();
                    }
                });
                addShareDialog.show();
                break;
            case R.id.ep_lr_chodev_left:
                // The left header button just closes this screen.
                finish();
                break;
            case R.id.ep_lr_remind_unread:
                Intent intent = new Intent(this, EPActivityMotionPage.class);
                // The intent is built regardless, but it is only started when the list is
                // non-empty.
                if (EPApplication.getInstance().getGlobalInfoList().size() != 0) {
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void addDevice() {
        // A null or empty code shows a toast and sends no request.
        String shareCode = addShareDialog.getEditCode();
        if (shareCode == null || shareCode.isEmpty()) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_share_code_error, 2000, R.style.anim_view, false);
            return;
        }
        Map<String, String> token = new HashMap<>();
        // If the token cannot be built, the request goes out without an Authorization header. A
        // resulting 401 then forces a logout in AddShareEquitListener.
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String encodedShareCode;
        try {
            // Encodes the code for the query string, e.g. "a b&c" becomes "a+b%26c". UTF-8 is
            // always supported, so the raw fallback is not expected to run.
            encodedShareCode = URLEncoder.encode(shareCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedShareCode = shareCode;
        }
        // The GET carries the share code as a query parameter and reports to
        // AddShareEquitListener.
        EPStringRequest request = new EPStringRequest(Request.Method.GET, "http://203.0.113.1:8800/user/employtsharecode?sharecode=" + encodedShareCode, new AddShareEquitListener(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 下拉刷新相应
     */

    @Override
    public void onRefresh() {
        //获取设备列表
        if (canRefesh) {
            // Cleared before starting so further swipes are ignored until this pull answers. If a
            // swipe arrives while it is false, the spinner keeps turning until the next
            // ChooHandler message stops it.
            canRefesh = false;
            EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
        }
    }

    private void onPermissionGrant(int position) {
        // Only acts when the adapter reports isCloseEvent, so a tap while that is false opens
        // nothing.
        if (deviceAdapter.isCloseEvent()) {
            JaldeZoCameraInfoDao infoDao = EPApplication.getInstance().getGlobalInfoList().get(position);
            // The offline check applies only to entries marked refreshed; an entry not yet
            // refreshed is opened even if its online flag is false.
            if (infoDao.isRefresh()) {
                if (!infoDao.isOnline()) {
                    ShowToast.makeTextAnim(this, R.string.ep_tx_device_offline, 0, R.style.anim_view, false);
                    return;
                }
            }
            // Playback gets the name, template, uuid, gid and share code; a non-empty share code
            // marks the camera as shared.
            EPRemotePlayActivity.intentTo(this, infoDao.getName(), infoDao.getTemplate(),
                    infoDao.getUuid(), infoDao.getGid(), infoDao.getSharecode());
        }
    }

    @Override
    public void onDevDelClickListener(int position) {
        // The dialog and its callback are built once and reused, so only the position has to
        // change per tap.
        if (delDialog == null) {
            delDialog = new AppleDialog(this, R.string.ep_tx_if_delete_camera, R.string.ep_tx_delete, R.string.ep_tx_cancel, "");
            delDialog.setCanceledOnTouchOutside(false);
            delDialog.setBold(true);
            delDialog.setFirstColor(R.color.red);
            delDialog.setClicklistener(delCameraCallback);
        }
        // Stored before show so the callback deletes the entry that was tapped.
        deletePosition = position;
        delDialog.show();
    }

    /**
     * 删除设备回调
     */
    private AppleDialog.ClickListenerInterface delCameraCallback = new AppleDialog.ClickListenerInterface() {

        @Override
        public void doConfirm() {
            // This button only closes the dialog; deletion happens in doCancel.
            delDialog.dismiss();
        }

        @Override
        public void doCancel() {
            //删除设备
            delDialog.dismiss();
            // From here every branch must end in hideLoading, either directly or through a network
            // or service callback, or the overlay stays up.
            showLoading();
            JaldeZoCameraInfoDao infoDao = EPApplication.getInstance().getGlobalInfoList().get(deletePosition);
            // An empty share code means the user owns the camera; otherwise it is a shared camera
            // removed by code.
            if (infoDao.getSharecode() == null || "".equals(infoDao.getSharecode())) {
                // Unbinding needs the bound service; without it the deletion fails at once.
                if (cameraShotLTService != null) {
                    delGid = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).getGid();
                    boolean isOnline = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).isOnline();
                    // An online device with a gid is unbound through the service first. Its
                    // onDeleteSuccess or onDeleteFailed then removes it on the server. Offline or
                    // gid-less devices skip straight to server removal.
                    if (delGid != null && !delGid.isEmpty() && isOnline) {
                        cameraShotLTService.unbindDevice(delGid);
                    } else {
                        try {
                            // Cleared so a later onClearTFRsult cannot unbind a device that was
                            // not part of this deletion.
                            delGid = null;
                            deleteDeviceByUUID();
                        } catch (NoSuchAlgorithmException e) {
                            ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, false);
                            hideLoading();
                        }
                    }
                } else {
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, false);
                    hideLoading();
                }
            } else {
                // Remembered so the share-removal broadcast caused by this deletion is not shown
                // as if someone else removed the user.
                deleteShareCode = infoDao.getSharecode();
                deleteShareCarame(infoDao.getSharecode(), infoDao.getGid());
            }
        }
    };

    private String deleteShareCode;

    /**
     * Sends a JSON array with a single EPShareCode. The gid goes to the listener so the push
     * registration can be dropped on success.
     */
    private void deleteShareCarame(String sharecodeStr, String gid) {
        Map<String, String> token = new HashMap<>();
        List<EPShareCode> listShareCode = new ArrayList<>();
        EPShareCode shareCode = new EPShareCode();
        shareCode.setSharecode(sharecodeStr);
        listShareCode.add(shareCode);
        try {
            // As in addDevice, a token failure sends the request without authorization.
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String json = EPUtilsClass.ObjectToJson(listShareCode);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(Request.Method.POST,
                "http://203.0.113.1:8800/user/removeShareCamera",
                json, ResultTypeDao.class, new DelShareResponseListener(gid), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 根据UUID删除设备
     */
    private void deleteDeviceByUUID() throws NoSuchAlgorithmException {
        // The uuid is read from the entry at deletePosition at call time. Throws
        // NoSuchAlgorithmException when the token cannot be built; every caller then shows a
        // failure and hides loading.
        String uuid = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).getUuid();
        Map<String, String> token = new HashMap<>();
        token.put("Authorization", EPUtilsClass.getEncodeToken());
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>("http://203.0.113.1:8800/camera/remove?cameraid=" + uuid,
                ResultTypeDao.class, null, new ResponseListener(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 网络监听器
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            hideLoading();
            // A 401 means the session is no longer accepted, so the user is logged out; any other
            // failure is reported as a network error.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ResultTypeDao t) {
            // A code of 0 is success; any other code keeps the list unchanged and only shows a
            // failure toast.
            if (t.getCode() == 0) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_success, 0, R.style.anim_view, true);
                // The gid is read before removal because remove shifts the following entries down
                // one index.
                String gid = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).getGid();
                BrinovioAlarmPushTools.getInstance().removeGid(gid);
                EPApplication.getInstance().getGlobalInfoList().remove(deletePosition);
                // Every remaining entry is flagged with setDelete(true) before the list is
                // redrawn.
                for (JaldeZoCameraInfoDao cameraInfoDao : EPApplication.getInstance().getGlobalInfoList()) {
                    cameraInfoDao.setDelete(true);
                }
                deviceAdapter.notifyDataSetChanged();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
            }
            // Reached on both success and failure, so the overlay always closes here.
            hideLoading();

        }
    }


    /**
     * Holds the activity weakly so queued results from the pull service do not keep a closed
     * screen alive. Messages arriving after it is collected are dropped.
     */
    private static class ChooHandler extends Handler {

        private WeakReference<EPChooseDeviceActivity> chooseDeviceActivity;

        ChooHandler(EPChooseDeviceActivity activity) {
            chooseDeviceActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (chooseDeviceActivity.get() != null) {
                // Any message, success or failure, re-enables pull-to-refresh and stops the
                // spinner.
                chooseDeviceActivity.get().canRefesh = true;
                chooseDeviceActivity.get().refreshLayout.setRefreshing(false);
                switch (msg.what) {
                    // The list result arrives in msg.obj; null means the pull failed. Then the
                    // handler returns early without touching the global list.
                    case 1634://获取设备列表

                        EPChooseDeviceActivity activity = chooseDeviceActivity.get();
                        JaldeZoCameraInfoDaoList result = (JaldeZoCameraInfoDaoList) msg.obj;
                        if (result == null) {
                            //获取服务列表错误
                            if (activity != null) {
                                ShowToast.makeTextAnim(activity, R.string.ep_tx_get_device_list_failed, 3000, R.style.anim_view, false);
                            }
                            return;
                        }
                        // Rebuilt with owned devices first, then shared ones. With 2 owned and 1
                        // shared, positions 0 and 1 are owned and 2 is shared. Adapter positions
                        // and deletePosition refer to this order.
                        EPApplication.getInstance().getGlobalInfoList().clear();
                        if (result.getCameraown() != null) {
                            EPApplication.getInstance().getGlobalInfoList().addAll(result.getCameraown());
                        }
                        if (result.getCamerashare() != null) {
                            EPApplication.getInstance().getGlobalInfoList().addAll(result.getCamerashare());
                        }
                        activity.deviceAdapter.notifyDataSetChanged();
                        // Entries without a gid are not registered. The boolean marks shared
                        // devices, those with a non-empty share code. Any exception is only
                        // printed, so the list still displays.
                        try {
                            for (JaldeZoCameraInfoDao curDao :
                                    EPApplication.getInstance().getGlobalInfoList()) {
                                if (curDao != null && curDao.getGid() != null && !curDao.getGid().isEmpty()) {
                                    if (curDao.getSharecode() != null && !curDao.getSharecode().isEmpty()) {
                                        BrinovioAlarmPushTools.getInstance().addGid(curDao.getGid(), true);
                                    } else {
                                        BrinovioAlarmPushTools.getInstance().addGid(curDao.getGid(), false);
                                    }

                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Finds the first entry with a gid, but only when the service is bound,
                        // and attaches any cached snapshot to every entry. For gids [null, "g1",
                        // "g2"], localIndex becomes 1, the download of g1 starts with index 1, and
                        // LTCameraShotBack later moves on to position 2.
                        int localIndex = -1;
                        for (int i = 0; i < EPApplication.getInstance().getGlobalInfoList().size(); i++) {
                            if (activity.cameraShotLTService != null && EPApplication.getInstance().getGlobalInfoList().get(i).getGid() != null) {
                                if (localIndex == -1) {
                                    localIndex = i;
                                }
                            }

                            Bitmap bitmaps = EPVideoImageManager.getInstance().getCahcedBitmap(EPApplication.getInstance().getGlobalInfoList().get(i).getGid());
                            if (bitmaps != null) {
                                EPApplication.getInstance().getGlobalInfoList().get(i).setBitmap(bitmaps);
                            }
                        }
                        if (localIndex != -1) {
                            activity.cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(localIndex).getGid());
                            activity.index = localIndex;
                        }

                        activity.deviceAdapter.notifyDataSetChanged();
                        activity.hideLoading();
                        break;
                    // Login rejected: shows a toast and forces a logout.
                    case 1635:

                        //token错误
                        EPChooseDeviceActivity activityFinal = chooseDeviceActivity.get();
                        if (activityFinal != null) {
                            ShowToast.makeTextAnim(activityFinal, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                        }
                        EPUtilsClass.forceToLogout();
                        break;

                    // Pull failed: closes the overlay and shows the failure toast.
                    case 26209:
                        EPChooseDeviceActivity activity1 = chooseDeviceActivity.get();
                        activity1.hideLoading();
                        if (activity1 != null) {
                            ShowToast.makeTextAnim(activity1, R.string.ep_tx_get_device_list_failed, 0, R.style.anim_view, false);
                        }


                        break;
                }
                // Only reached when the activity is alive and no early return happened.
                super.handleMessage(msg);
            }
        }
    }


    private void hideLoading() {
        // Null-checked because the callbacks that call it can run late in the screen's lifetime.
        if (loading_lr != null) {
            loading_lr.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loading_lr != null) {
            loading_lr.setVisibility(View.VISIBLE);
        }
    }


    private class BrinovioItemClickLisener extends BrinovioItemNoDoubleClickListener {

        @Override
        public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
            // Both the write and read permission checks must return true. Otherwise the tap is
            // dropped and the user has to tap again.
            if (EPCommonMethod.requestWritePermission(EPChooseDeviceActivity.this) && EPCommonMethod.requestReadPermission(EPChooseDeviceActivity.this)) {
                onPermissionGrant(position);
            }
        }
    }

    /**
     * 快照回掉
     */
    private class LTCameraShotBack implements EPPullCameraShotLTService.OnDownloadCallback {
        @Override
        public void onDownloadSuccess(final Bitmap bitmap) {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because index and the global list are otherwise only
                    // touched there. The size checks keep a shrunken list from being indexed past
                    // its end.
                    if (EPApplication.getInstance().getGlobalInfoList().size() > 0) {
                        if (EPApplication.getInstance().getGlobalInfoList().size() > index) {
                            EPApplication.getInstance().getGlobalInfoList().get(index).setBitmap(bitmap);
                            deviceAdapter.notifyDataSetChanged();
                            // Chains the next download until the last position. With 3 entries and
                            // index 1, the bitmap goes to 1 and index moves to 2. The next
                            // callback sees 2+1 == 3 and stops.
                            if (index + 1 < EPApplication.getInstance().getGlobalInfoList().size()) {
                                EPChooseDeviceActivity.this.index = (EPChooseDeviceActivity.this.index + 1);
                                cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(EPChooseDeviceActivity.this.index).getGid());
                            }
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
                    // A failed snapshot is skipped; the chain still moves to the next entry so one
                    // bad device does not stop the rest.
                    if (index + 1 < EPApplication.getInstance().getGlobalInfoList().size()) {
                        EPChooseDeviceActivity.this.index = (EPChooseDeviceActivity.this.index + 1);
                        cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(EPChooseDeviceActivity.this.index).getGid());
                    }
                }
            });
        }


        @Override
        public void onDeleteFailed() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //删除服务端设备
                    try {
                        // The local unbind failed, but removal on the server proceeds anyway; it
                        // takes the same path as success.
                        deleteDeviceByUUID();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                        hideLoading();
                    }

                }
            });

        }

        @Override
        public void onDeleteSuccess() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //删除服务端设备
                    try {
                        // After a successful unbind, removes the device on the server;
                        // ResponseListener finishes the deletion.
                        deleteDeviceByUUID();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                        hideLoading();
                    }

                }
            });

        }

        @Override
        public void onClearTFRsult(final boolean isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a successful clear, unbinds the device stored in delGid, which leads
                    // to onDeleteSuccess or onDeleteFailed. A failed clear ends the deletion with
                    // a toast.
                    if (isSuccess) {
                        if (cameraShotLTService != null) {
                            cameraShotLTService.unbindDevice(delGid);
                        } else {
                            ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                            hideLoading();
                        }
                    } else {
                        ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, false);
                        hideLoading();
                    }
                }
            });

        }
    }

    private void bindLocal() {
        // The connection object is created once per binding; unBindLocal nulls it so the next
        // bindLocal builds a fresh one.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The callback is attached as soon as the service is available, before any
                    // download or unbind is requested through it.
                    EPPullCameraShotLTService.EPPullCameraShotBinder binder = (EPPullCameraShotLTService.EPPullCameraShotBinder) service;
                    cameraShotLTService = binder.getService();
                    cameraShotLTService.setCallback(new LTCameraShotBack());
                }
            };
        }
        Intent intent = new Intent(EPChooseDeviceActivity.this, EPPullCameraShotLTService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unBindLocal() {
        if (serviceConnection != null) {
            // Nulled after unbinding so a second call, from logout and then onDestroy, does
            // nothing.
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }


    private class DeviceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the status action is handled; the other subscribed actions fall through.
            if (intent.getAction().equals("EP_DEVICE_STATUS_NOTIFACTION")) {
                String gid = intent.getStringExtra("gid");
                boolean status = intent.getBooleanExtra("status", false);
                for (int i = 0; i < EPApplication.getInstance().getGlobalInfoList().size(); i++) {
                    // Every entry whose gid matches gets the new online flag. A missing gid extra
                    // matches nothing, and a missing status extra is read as false (offline).
                    if (gid != null && gid.equals(EPApplication.getInstance().getGlobalInfoList().get(i).getGid())) {
                        if (status) {
                            EPApplication.getInstance().getGlobalInfoList().get(i).setOnline(true);
                            deviceAdapter.notifyDataSetChanged();
                        } else {
                            EPApplication.getInstance().getGlobalInfoList().get(i).setOnline(false);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }
        }
    }

    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EP_MESSAGE_LOGOUT")) {
                // On logout, open dialogs are closed and the snapshot service is released so no
                // further unbind or download calls go out from this screen.
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                }
                if (addShareDialog != null && addShareDialog.isShowing()) {
                    addShareDialog.dismiss();
                }
                unBindLocal();
            } else if (intent.getAction().equals("EP_MESSAGE_REMOVE_FROM_SHARE")) {
                // Blocks pull-to-refresh until the list is reloaded.
                canRefesh = false;
                //被移除设备
                String sharecode = intent.getStringExtra("sharecode");
                // Expects the sharecode extra to be present. When it matches the code this screen
                // just deleted, nothing more happens, since DelShareResponseListener already
                // reloads the list. Otherwise the user is told and the list is pulled again.
                if (!sharecode.equals(deleteShareCode)) {
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_share_remove, 0, R.style.anim_view, false);
                    EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
                }
            }
        }
    };


    class DelShareResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        /**
         * Shadows the activity's delGid, so this flow never touches the owned-device unbind state.
         */
        private String delGid;

        public DelShareResponseListener(String gid) {
            this.delGid = gid;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            hideLoading();
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            // On success the overlay stays until the reloaded list arrives and the 1634 branch
            // hides it. Only the failure branch hides it here.
            if (code == 0) {
                //删除成功
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
                BrinovioAlarmPushTools.getInstance().removeGid(delGid);
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_success, 2000, R.style.anim_view, true);
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, false);
                hideLoading();
            }
        }
    }


    private class AddTargetClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the serial-input screen, passing on the device type this screen was started
            // with.
            Intent intent = new Intent(EPChooseDeviceActivity.this, EPConWiInputSerialActivity.class);
            intent.putExtra("device_type", device_type);
            startActivity(intent);
        }
    }

    class AddShareEquitListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(String result) {
            // The raw string response is parsed here rather than by the request, so a body that
            // does not parse gives no code to test.
            ApplyShareCodeDao shareCodeDao = (ApplyShareCodeDao) EPUtilsClass.StringToObject(result, ApplyShareCodeDao.class);
            int code = shareCodeDao.getCode();
            // Code 0 reloads the list to show the newly shared camera. Code 101066 only shows the
            // ep_tx_quit_exist toast. Every other code counts as a failed attempt.
            if (code == 0) {
                //添加设备成功
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
            } else if (code == 101066) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_quit_exist, 2000, R.style.anim_view, false);

            } else {
                // Increments the stored count, but computes what remains from the old value. With
                // a stored 1, it stores 2 and shows 3 remaining. With a stored 4, it stores 5,
                // count is 0, the expiry time is recorded and the limit toast shows. Larger values
                // only show the toast.
                int useCount = EPCommonMethod.getShareCount(EPChooseDeviceActivity.this);
                EPCommonMethod.setShareCount(EPChooseDeviceActivity.this, useCount + 1);
                int count = share_count - useCount;
                if (count <= 0) {
                    if (count == 0) {
                        //设置时间
                        EPCommonMethod.setExpire(EPChooseDeviceActivity.this, System.currentTimeMillis());
                    }
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_share_count_uper_limit, 2000, R.style.anim_view, false);
                    return;
                }
                shareCountDialog = new EPNotifyCommonDialog(EPChooseDeviceActivity.this, R.string.ep_tx_share_count, R.string.ep_tx_ok, -1, R.color.ep_color_common_first, 0);
                String temp = getResources().getString(R.string.ep_tx_share_count);
                // The remaining count is formatted into the ep_tx_share_count text before display.
                temp = String.format(temp, count);
                shareCountDialog.setNotifyMessage(temp);
                shareCountDialog.setCanceledOnTouchOutside(false);
                // Both buttons only close the notice; no retry is started from it.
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
