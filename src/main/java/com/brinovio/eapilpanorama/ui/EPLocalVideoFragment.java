/*
 * Lists local media grouped by date, lets the user select items and delete them, and opens a
 * player for an item when asked by a local broadcast. Each refresh loads the list on a private
 * HandlerThread, then posts the result back to the UI thread through finishRefresh. The isRefresh
 * flag makes sure only one load runs at a time. onResume also starts a one-off background copy of
 * a bundled example video into the record directory and registers it with the media store, then
 * refreshes again. Selection state lives on the entry objects and is read by the adapter.
 */
package com.brinovio.eapilpanorama.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPLocalVideoAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoEntry;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.ShareDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioLocalMeidaUtils;
import com.simpleplayer.SimplePlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/*
  this class is to find and play media files stored locally.
*/
public class EPLocalVideoFragment extends Fragment {
    /**
     * Root view from onCreateView; the widget fields below are looked up from it in initVideos and
     * used on the UI thread.
     */
    private View view;
    private RelativeLayout local_loading_lr;
    private AVLoadingIndicatorView loadingIndicatorView;
    private RelativeLayout lr_local_del;
    private CheckBox checkChoose;
    private RelativeLayout eprTxShow;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the receiver lives exactly
     * as long as the view.
     */
    private LocalBroadcastManager localBroadcastManager;
    private DeviceBroadcastReceiver receiver;
    //list显示的控件
    private RecyclerView list_video;
    private EPLocalVideoAdapter adapter = null;
    /**
     * Replaced wholesale on the handler thread in refreshVideo, then read and handed to the
     * adapter on the UI thread.
     */
    private List<LocalVideoInfoEntry> localVideoInfoEntries = new ArrayList<>();
    IntentFilter intentFilter;
    /**
     * Posts list loads to handlerThread's looper; both are null outside the
     * onCreateView–onDestroyView span.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private ShareDialog appleDialog;
    /**
     * Guards refreshVideo; it is cleared only in finishRefresh or unInitHandlerThread.
     */
    private boolean isRefresh = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes only when the view exists and the media store reports a pending change; the
        // flag is cleared after each load.
        if (isVisibleToUser && getView() != null && BrinovioLocalMeidaUtils.getInstance().isShouldRefresh()) {
            refreshVideo(true);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void dump(@NonNull String prefix, @Nullable FileDescriptor fd, @NonNull PrintWriter writer, @Nullable String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The refresh starts before the copy thread. If it is still running when the copy
        // finishes, the copy's own refresh call returns at once because of isRefresh.
        refreshVideo(true);
        copyBrinovioExampleVideo();
        super.onResume();
    }

    private void copyBrinovioExampleVideo() {
        // Runs off the UI thread because copying an asset to storage can take time; getActivity()
        // is checked again before posting back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // Both storage permissions must already be granted; the copy is silently skipped
                // otherwise and retried on the next onResume.
                if (!EPCommonMethod.selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity())) {
                    return;
                }
                if (!EPCommonMethod.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity())) {
                    return;
                }
                // Persistent flag, so a user who deleted the example does not get it copied back.
                if (isExampleVideoCopied()){
                    return;
                }
                String recordPath = EPApplication.getInstance().getRecordFileDirOut() + "example.mp4";
                boolean result = (new File(recordPath).exists());

                // An existing file is reused rather than copied again; the copy result decides
                // whether the media entry is added.
                if (!result) {
                    result = EPCommonMethod.copyAssetToSD(getActivity(), "example.mp4", recordPath);
                }
                if (result) {
                    // Adds the entry, and sets the copied flag, only when no media with gid
                    // "example" exists yet, which avoids duplicates.
                    if (BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid("example") == null) {
                        BrinovioLocalMeidaUtils.getInstance().addLocalMedia(recordPath, System.currentTimeMillis(), true, "example", false);
                        setExampleVideoCopied(true);
                    }
                }
                // Refreshes only if initVideos has already created the adapter.
                if (getActivity() != null && adapter != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //刷新
                            refreshVideo(true);
                        }
                    });
                }
            }
        }).start();
    }

    private void setExampleVideoCopied(boolean copied) {
        // apply() writes the preference asynchronously; the same file and key are read by
        // isExampleVideoCopied.
        SharedPreferences.Editor share = EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE).edit();
        share.putBoolean("EXAMPLE_VIDEO_COPIED", copied);
        share.apply();
    }

    private boolean isExampleVideoCopied() {
        SharedPreferences share = EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        if (share != null) {
            return share.getBoolean("EXAMPLE_VIDEO_COPIED", false);
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        if (appleDialog != null && appleDialog.isShowing()) {
            appleDialog.dismiss();
        }
        // Pairs with the registration in onCreateView; the handler thread is also quit here, so
        // pending loads are dropped.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        unInitHandlerThread();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_activity_local_list, container, false);
        //广播监听程序
        intentFilter = new IntentFilter();
        intentFilter.addAction("play_local_video");
        //扫描结束的广播
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        //加载完成
        intentFilter.addAction("EP_MESSAGE_NEW_LOADED");
        //使用LocalBroadCase注册广播
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        receiver = new DeviceBroadcastReceiver();
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        // The handler thread must exist before any refreshVideo call, which happens later in
        // onResume.
        initHandlerThread();
        initVideos();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
    广播接收器
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // EPNoFastClickUtils drops repeated requests that arrive close together, so a double
            // tap opens the player once.
            if (intent.getAction().equals("play_local_video")) {
                if (EPNoFastClickUtils.isFastClick()) {
                    return;
                }
                String path = intent.getStringExtra("videoPath");
                String title = intent.getStringExtra("videoTitle");
                boolean isVideo = intent.getBooleanExtra("isVideo", false);
                // Reads the template from the media file itself before starting the player
                // activity with it.
                String template = SimplePlayer.readTemplate(path);
                EPLocalPlayActivity.intentTo(getActivity(), path, title, template, isVideo);
            }
        }
    }

    private void initVideos() {
        list_video = view.findViewById(R.id.ep_local_exlist);
        list_video.setLayoutManager(new LinearLayoutManager(getActivity()));
        local_loading_lr = view.findViewById(R.id.ep_lr_local_video);
        loadingIndicatorView = view.findViewById(R.id.list_loading_local_video);
        lr_local_del = view.findViewById(R.id.lr_ep_local_delete);
        checkChoose = view.findViewById(R.id.ep_lr_local_choose_setting);
        checkChoose.setOnClickListener(new OnChooseClickListener());
        eprTxShow = view.findViewById(R.id.epr_nothing_show);
        ImageView del_video = view.findViewById(R.id.ep_btn_local_del);
        del_video.setOnClickListener(new OnChooseClickListener());
        // The adapter survives view recreation; only the RecyclerView is rebound to it.
        if (adapter == null) {
            adapter = new EPLocalVideoAdapter(getActivity());
        }
        list_video.setAdapter(adapter);

    }

    /**
     * One instance type serves both the select toggle and the delete button, switching on the
     * clicked view's id.
     */
    private class OnChooseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ep_lr_local_choose_setting: {
                    chooseVideo();
                }
                break;
                case R.id.ep_btn_local_del: {
                    if (EPNoFastClickUtils.isFastClick()) {
                        return;
                    }
                    // Counts the chosen items across all groups; with zero chosen, a two-second
                    // toast is shown instead of the dialog.
                    int count = adapter.deleteCount(localVideoInfoEntries);
                    if (count == 0) {
                        ShowToast.makeTextAnim(getActivity(), R.string.ep_del_chose, 2 * 1000, R.style.anim_view,
                                R.drawable.ep_shape_toast__bg);
                    } else {
                        appleDialog = new ShareDialog(getActivity(),
                                getResources().getString(R.string.ep_tx_del_local, count),
                                getResources().getString(R.string.ep_btn_tx_confirm),
                                getResources().getString(R.string.ep_tx_cancel), "");
                        appleDialog.setCanceledOnTouchOutside(false);
                        appleDialog.setFirstColor(R.color.red);
                        // Deletion runs from doCancel; doConfirm only dismisses the dialog.
                        appleDialog.setClicklistener(new ShareDialog.ClickListenerInterface() {

                            @Override
                            public void doConfirm() {
                                if (appleDialog != null && appleDialog.isShowing()) {
                                    appleDialog.dismiss();
                                }
                            }

                            @Override
                            public void doCancel() {
                                if (appleDialog != null && appleDialog.isShowing()) {
                                    appleDialog.dismiss();
                                }
                                deleteVideoAndImage();
                            }
                        });
                        if (appleDialog != null && !appleDialog.isShowing()) {
                            appleDialog.show();
                        }
                    }
                }
                break;
            }
        }
    }

    private void initHandlerThread() {
        // Idempotent: a second call while the thread exists does nothing.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(EPLocalVideoFragment.class.getName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * isSwitchIn selects how clearVideo resets selection afterwards: true resets it directly,
     * false goes through chooseVideo.
     */
    private void refreshVideo(final boolean isSwitchIn) {
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        // Shows the loading indicator and hides the list until finishRefresh decides what to show.
        local_loading_lr.setVisibility(View.VISIBLE);
        loadingIndicatorView.setVisibility(View.VISIBLE);
        eprTxShow.setVisibility(View.GONE);
        list_video.setVisibility(View.GONE);
        // If the handler is null, no load is posted and isRefresh stays true until
        // unInitHandlerThread resets it.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler thread; it replaces the list reference rather than
                    // changing the one the adapter already holds.
                    localVideoInfoEntries = BrinovioLocalMeidaUtils.getInstance().findAllLocalMeidaUnionByDate();
                    BrinovioLocalMeidaUtils.getInstance().setShouldRefresh(false);
                    finishRefresh(isSwitchIn);
                }
            });
        }
    }


    private void finishRefresh(final boolean isSwitchIn) {
        final Activity activity = getActivity();
        // When detached, the flag is cleared so a later refresh is not blocked, and the loaded
        // list is left unused.
        if (activity == null) {
            isRefresh = false;
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty result keeps the loading container visible but swaps its spinner for
                // the "nothing to show" text.
                if (localVideoInfoEntries.size() == 0) {
                    list_video.setVisibility(View.GONE);
                    local_loading_lr.setVisibility(View.VISIBLE);
                    loadingIndicatorView.setVisibility(View.GONE);
                    eprTxShow.setVisibility(View.VISIBLE);
                    local_loading_lr.postInvalidate();
                } else {
                    list_video.setVisibility(View.VISIBLE);
                    local_loading_lr.setVisibility(View.GONE);
                    loadingIndicatorView.setVisibility(View.VISIBLE);
                    eprTxShow.setVisibility(View.GONE);
                    list_video.postInvalidate();
                }
                if (adapter != null) {
                    adapter.setLocalVideoInfoEntries(localVideoInfoEntries);
                    adapter.notifyDataSetChanged();
                }
                // Selection is reset after the adapter gets the new list, so it applies to the
                // freshly loaded entries.
                clearVideo(isSwitchIn);
                isRefresh = false;
            }
        });
    }

    private void unInitHandlerThread() {
        if (handlerThread != null) {
            // Quitting the looper drops any load still queued; isRefresh is reset so a recreated
            // view can refresh.
            handlerThread.getLooper().quit();
            handlerThread = null;
            handler = null;
            isRefresh = false;
        }
    }

    private void deleteVideoAndImage() {
        local_loading_lr.setVisibility(View.VISIBLE);
        // Runs on the UI thread over the currently shown list, deleting each chosen media entry
        // and its thumbnail.
        for (LocalVideoInfoEntry item : localVideoInfoEntries) {
            List<LocalVideoInfoDao> items = item.getVideoInfos();
            for (LocalVideoInfoDao c : items) {
                if (c.isChoosen()) {
                    BrinovioLocalMeidaUtils.getInstance().deleteLocalMedia(c.getVideoPath(), false);
                    String minPath = c.getVideoPath();
                    // The thumbnail path swaps the last four characters for "_mini.jpg", e.g.
                    // "v.mp4" becomes "v_mini.jpg"; the path must be at least four characters
                    // long.
                    minPath = minPath.substring(0, minPath.length() - 4) + "_mini.jpg";
                    EPCommonMethod.deleteFile(minPath);
                }
            }
        }
        // isSwitchIn false makes clearVideo go through chooseVideo with the box unchecked, which
        // hides the delete bar.
        refreshVideo(false);
    }

    private void chooseVideo() {
        if (adapter == null) {
            return;
        }
        // The checkbox state has already toggled by the time the click arrives, so it is the new
        // mode: checked shows the delete bar.
        boolean isChoose = checkChoose.isChecked();
        if (isChoose) {
            checkChoose.setText(R.string.cancel);
            EPCommonMethod.animateBottomShow(lr_local_del);
        } else {
            checkChoose.setText(R.string.choose);
            EPCommonMethod.animateBottomHidden(lr_local_del);
        }
        // Marks every item and every group with the same state, so entering selection mode makes
        // all items deletable and leaving it clears them.
        for (LocalVideoInfoEntry item : localVideoInfoEntries) {
            List<LocalVideoInfoDao> items = item.getVideoInfos();
            for (LocalVideoInfoDao c : items) {
                c.setDelStatus(isChoose);
            }
            item.setCheck(isChoose);
        }
        adapter.notifyDataSetChanged();
    }

    private void clearVideo(boolean isSwitchIn) {
        // Unchecking first means the chooseVideo branch always runs in "leave selection mode"
        // form.
        checkChoose.setChecked(false);
        if (!isSwitchIn) {
            chooseVideo();
        } else {
            // The direct branch skips the hide animation and hides the delete bar at once, as fits
            // switching into the tab.
            if (adapter == null) {
                return;
            }
            checkChoose.setChecked(false);
            checkChoose.setText(R.string.choose);
            lr_local_del.setVisibility(View.GONE);
            for (LocalVideoInfoEntry item : localVideoInfoEntries) {
                List<LocalVideoInfoDao> items = item.getVideoInfos();
                for (LocalVideoInfoDao c : items) {
                    c.setDelStatus(false);
                }
                item.setCheck(false);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
