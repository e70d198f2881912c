/*
 * Lists locally recorded videos grouped by date and lets the user play or delete them.
 * onCreateView registers a local broadcast receiver, starts a background HandlerThread and binds
 * the views. The first time the fragment becomes visible, EPMediaScanner scans the video and image
 * folders. Its broadcasts make DeviceBroadcastReceiver read the scanner's results, sort the dates
 * newest first and rebuild the list that the adapter shares. The choose button toggles selection
 * marks, and delete removes the chosen entries on the UI thread before deleting their files on a
 * background executor.
 */
package org.brinovio.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.recordsdk.BrinovioRecordSDK;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.player.adapter.EPLocalVideoAdapter;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.core.BrinovioWeakHandler;
import org.brinovio.player.dao.LocalVideoInfoDao;
import org.brinovio.player.dao.LocalVideoInfoEntry;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPMediaScanner;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.ShareDialog;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

public class EPLocalVideoFragment extends Fragment  {
	private static final String TAG = EPLocalVideoFragment.class.getName();
	private RecyclerView list_video;
	private AVLoadingIndicatorView loadingIndicatorView;
	private RelativeLayout local_loading_lr;
	private RelativeLayout lr_local_del;
	private ShareDialog appleDialog;
	/**
	 * Whether selection marks are on; chooseVideo flips it on each call, and it decides whether
	 * the delete bar slides in or out.
	 */
	private boolean isChecked = false;
	/**
	 * Both scan targets are built once, on the first visible scan, and reused by later rescans.
	 */
	private EPMediaScanner.ScanFile scanFile = null;
	private EPMediaScanner.ScanFile scanFileImg = null;
	private RelativeLayout eprTxShow;
	/**
	 * Blocks repeated scans while true; onDestroyView clears it.
	 */
	private boolean isInit = false;
	private TextView localChooseTx;
	private ImageView btn_del;
	private boolean isChoose = false;//是否显示选择
	/**
	 * The same list instance is handed to the adapter, so the receiver clears and refills it in
	 * place instead of giving the adapter a new list.
	 */
	private List<LocalVideoInfoEntry> localVideoList;
	/**
	 * Every entry date from the latest scan result, sorted descending by timestamp.
	 */
	private List<String> date;
	private Map<String, List<LocalVideoInfoDao>> videoMap = new LinkedHashMap<String, List<LocalVideoInfoDao>>();//按插入顺序保存
	/**
	 * Rebuilt on each scan broadcast with keys in the sorted order of date; its iteration order
	 * becomes the row order.
	 */
	private Map<String, List<LocalVideoInfoDao>> new_videoMap = new LinkedHashMap<String, List<LocalVideoInfoDao>>();
	IntentFilter 	intentFilter;
	private BroadcastReceiver receiver;
	private HandlerThread handlerThread;
	/**
	 * Posts work to handlerThread; it is null before onCreateView and after onDestroyView, which
	 * onNewMediaArrived checks.
	 */
	private BrinovioWeakHandler weakHandler;
	private View view;
	public EPLocalVideoFragment(){

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Scanning runs the first time the fragment becomes visible, and again after onDestroyView
		// resets isInit. Other visibility changes do nothing while isInit stays true.
		if (isVisibleToUser && !isInit) {
			// setUserVisibleHint can run before onCreateView, while these views are still null;
			// the scan below starts anyway.
			if (local_loading_lr != null
					&& loadingIndicatorView != null
					&& eprTxShow != null && list_video != null) {
				local_loading_lr.setVisibility(View.VISIBLE);
				loadingIndicatorView.setVisibility(View.VISIBLE);
				eprTxShow.setVisibility(View.GONE);
				list_video.setVisibility(View.GONE);
			}
			
			if(scanFile == null){
				scanFile = new EPMediaScanner.ScanFile(EPApplication.getInstance()
						.getRecordFileDirOut().substring(0, EPApplication.getInstance().getRecordFileDirOut().length() - 1), "video/mp4");//视频路径后去除"/"
				scanFileImg = new EPMediaScanner.ScanFile(EPApplication.getInstance()
						.getImageFileDirOut().substring(0, EPApplication.getInstance()
						.getImageFileDirOut().length() - 1), "image/jpeg");//图片路径后去除"/"
			}
			// Nothing is returned; results come back later through the broadcasts handled by
			// DeviceBroadcastReceiver.
			EPMediaScanner.getInstace().scanFile(getActivity(), scanFile,scanFileImg);
			isInit = true;
		}
	}
	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		super.dump(prefix, fd, writer, args);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private LocalBroadcastManager localBroadcastManager;
	@Override public void onDestroyView() {
		// Teardown order: close the dialog, stop broadcasts from reaching views that are about to
		// go away, stop the background looper, then allow a rescan on the next visible call.
		if (appleDialog != null && appleDialog.isShowing()) {
			appleDialog.dismiss();
		}
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
		if (handlerThread != null) {
			// Quitting drops single-file scans that are still queued; with weakHandler null, later
			// onNewMediaArrived calls do nothing.
			handlerThread.getLooper().quit();
			handlerThread = null;
			weakHandler = null;
		}
		isInit = false;
		super.onDestroyView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ep_activity_local_list, container, false);
		
		// Scan-finished and new-media broadcasts rebuild the list; play_local_video opens the
		// player.
		intentFilter = new IntentFilter();
		
		intentFilter.addAction("play_local_video");
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction("EP_MESSAGE_NEW_LOADED");
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity()
				.getApplicationContext());
		receiver = new DeviceBroadcastReceiver();
		localBroadcastManager.registerReceiver(receiver, intentFilter);
		
		// Background thread for single-file scans from onNewMediaArrived, named after the class.
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		weakHandler = new BrinovioWeakHandler(handlerThread.getLooper());
		
		initVideos();
		return view;

	}

	@Override public void onStop() {
		super.onStop();
	}
	
	/**
	 * 初始化
	 */
	private void initVideos() {
		
		 list_video  =(RecyclerView)view.findViewById(R.id.ep_local_exlist);
		 list_video.setLayoutManager(new LinearLayoutManager(getActivity()));
		 
		local_loading_lr = (RelativeLayout) view.findViewById(R.id.ep_lr_local_video);
		loadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.list_loading_local_video);
		lr_local_del = (RelativeLayout)view.findViewById(R.id.lr_ep_local_delete);
		RelativeLayout btn_local_choose = (RelativeLayout)view.findViewById(R.id.ep_lr_local_choose_setting);
		// Both buttons share one listener class, which dispatches on the view id.
		btn_local_choose.setOnClickListener(new OnChooseClickListener());
		eprTxShow = (RelativeLayout)view.findViewById(R.id.epr_nothing_show);
		localChooseTx = (TextView) view.findViewById(R.id.ep_tx_local_choose);
		btn_del= (ImageView) view.findViewById(R.id.ep_btn_local_del);
		btn_del.setOnClickListener(new OnChooseClickListener());
		localVideoList = new ArrayList<>();
		// The adapter field outlives onDestroyView, so a recreated view gets the old adapter with
		// the new empty list until the next scan broadcast fills it.
		if (adapter != null) {
			adapter.setVideoList(localVideoList);
			list_video.setAdapter(adapter);
		}
	}

	private EPLocalVideoAdapter adapter = null;

	/**
	 * The selected entries are taken out of the lists on the UI thread, and the files are deleted
	 * on the shared executor. Every view change afterwards goes back through runOnUiThread.
	 */
	private void deleteVideoAndImage() {
		// Explicit iterators let chosen videos and emptied date groups be removed while looping.
		// For example, with three videos in a group and two chosen, two paths are collected and
		// the group stays, marked as deleted from; with all three chosen, the group also leaves
		// the adapter list and the scanner's cache, so a later rebuild does not bring it back.
		local_loading_lr.setVisibility(View.VISIBLE);
		final FragmentActivity activity = getActivity();
		final List<String> delPaths = new ArrayList<>();
		Iterator<LocalVideoInfoEntry> iterator =
				adapter.getVideoList().iterator();
		while (iterator.hasNext()) {
			LocalVideoInfoEntry entry = iterator.next();
			Iterator<LocalVideoInfoDao> videoIterator
					= entry.getVideoInfos().iterator();
			while (videoIterator.hasNext()) {
				LocalVideoInfoDao dao = videoIterator.next();
				if (dao.isChoosen()) {
					delPaths.add(dao.getVideoPath());
					videoIterator.remove();
					entry.setHasDelete(true);
				}
			}
			if (entry.getVideoInfos() == null
					|| entry.getVideoInfos().size() == 0) {
				iterator.remove();
				EPMediaScanner.getInstace().clearDataSet(entry.getVideoDate());
				if(EPMediaScanner.getInstace().getMediaInfos() != null
						&& EPMediaScanner.getInstace().getMediaInfos().contains(entry)){
					EPMediaScanner.getInstace().getMediaInfos()
							.remove(entry);
					
				}
			}
		}
		// The list updates at once, before any file is deleted.
		adapter.notifyDataSetChanged();
		EPApplication.getInstance().getExecutor().execute(new Runnable() {
			@Override public void run() {
				try {
					// count goes up once for each deleteFile call that returns, whatever that call
					// reports, so the success toast appears whenever at least one path was
					// processed without an exception.
					int count = 0;
					for (String delPath : delPaths) {
						EPCommonMethod.deleteFile(delPath);
						count++;
					}
					final int delCount = count;
					activity.runOnUiThread(new Runnable() {
						@Override public void run() {
							// Runs with isChecked true, so this call clears every mark, sets
							// isChecked back to false and hides the delete bar.
							chooseVideo();
							if (adapter.getVideoList().size() == 0) {
								list_video.setVisibility(View.GONE);
								local_loading_lr.setVisibility(View.VISIBLE);
								loadingIndicatorView.setVisibility(View.GONE);
								eprTxShow.setVisibility(View.VISIBLE);
							} else {
								list_video.setVisibility(View.VISIBLE);
								local_loading_lr.setVisibility(View.GONE);
								lr_local_del.setVisibility(View.GONE);
							}
							if (delCount > 0) {
								ShowToast.makeTextAnim(activity,
										R.string.ep_tx_delete_file_success,
										0,
										R.style.anim_view, true);
							}
						}
					});

				} catch (Exception e) {
					// Same view handling as the success path, but with a failure toast; files
					// deleted before the exception stay deleted.
					activity.runOnUiThread(new Runnable() {
						@Override public void run() {
							chooseVideo();
							if (adapter.getVideoList().size() == 0) {
								list_video.setVisibility(View.GONE);
								local_loading_lr.setVisibility(View.VISIBLE);
								loadingIndicatorView.setVisibility(View.GONE);
								eprTxShow.setVisibility(View.VISIBLE);
							} else {
								list_video.setVisibility(View.VISIBLE);
								local_loading_lr.setVisibility(View.GONE);
								lr_local_del.setVisibility(View.GONE);
							}
							ShowToast.makeTextAnim(activity, R.string.ep_tx_delete_file_failed, 0,
									R.style.anim_view, false);
						}
					});

				}

				// Posted after either of the runnables above, so it runs after them on the UI
				// thread and always leaves the choose button in its non-selecting state.
				activity.runOnUiThread(new Runnable() {
					@Override public void run() {
						localChooseTx.setText(com.wang.avi.R.string.choose);
						isChoose = false;
					}
				});
			}
		});

	}

	/**
	 * Created with the looper of the thread that constructs the fragment; it handles what == 1
	 * from onNewMediaArrived, where obj carries the adapter, and returning false lets Handler's
	 * own handleMessage also run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override public boolean handleMessage(Message msg) {
			EPLocalVideoAdapter epLocalVideoAdapter = (EPLocalVideoAdapter) msg.obj;
			if (msg.what == 1) {
				epLocalVideoAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	/**
	 * date is sorted, but videoMap is filled by walking result in its own order, since both lists
	 * have the same size; the receiver later reorders the groups by walking date.
	 */
	private void timestamp(List<LocalVideoInfoEntry> result) {

		new SimpleDateFormat("yyyy/mm/dd");
		date = new ArrayList<String>();
		for (int i = 0; i < result.size(); i++) {
			String time = result.get(i).getVideoDate();
			date.add(time);
		}
		JsonComparator bjc = new JsonComparator();//根据时间戳降序排序
		Collections.sort(date, bjc);
		for (int i = 0; i < date.size(); i++) {
			videoMap.put(result.get(i).getVideoDate(), result.get(i).getVideoInfos());

		}

	}

	/**
	 * Handles both the choose toggle and the delete button, told apart by view id.
	 */
	private class OnChooseClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ep_lr_local_choose_setting:
					// isChoose only drives the label; the marks themselves are flipped by
					// chooseVideo through isChecked.
					if (!isChoose) {
						localChooseTx.setText(R.string.cancel);
						isChoose = true;
					} else {
						localChooseTx.setText(com.wang.avi.R.string.choose);
						isChoose = false;
					}
					chooseVideo();
					break;
				case R.id.ep_btn_local_del:
					if (!EPNoFastClickUtils.isFastClick()) {
						// The number of selected videos; with zero, a prompt toast is shown and no
						// dialog opens.
						final int	i = adapter.deleteCount(localVideoList);
						if (i == 0) {
							ShowToast.makeTextAnim(getActivity(), R.string.ep_del_chose, 2000, R.style.anim_view, false);
							break;
						}

						// The count i is formatted into the confirmation message.
						appleDialog = new ShareDialog(getActivity(), "", getResources().getString(R.string.ep_tx_del_local, i), getResources().getString(R.string.ep_tx_yes), getResources().getString(R.string.ep_tx_cancel), "");
						appleDialog.setCanceledOnTouchOutside(false);
						appleDialog.setFirstColor(R.color.red);
						// In this listener, doCancel dismisses the dialog and runs
						// deleteVideoAndImage, while doConfirm only dismisses it.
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
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Sets every video and group mark to the opposite of isChecked, then flips isChecked. For
	 * example, from false every mark becomes true, isChecked becomes true and the delete bar
	 * slides up. With no adapter yet, nothing changes, isChecked included.
	 */
	private void chooseVideo() {
		if (adapter != null) {
			for (LocalVideoInfoEntry entry : adapter.getVideoList()) {
				for (LocalVideoInfoDao dao : entry.getVideoInfos()) {
					dao.setDelStatus(!isChecked);
				}
				entry.setCheck(!isChecked);
			}
			adapter.notifyDataSetChanged();
			isChecked =! isChecked;
			if (isChecked) {
				EPCommonMethod.animateBottomShow(lr_local_del);
			} else {
				EPCommonMethod.animateBottomHidden(lr_local_del);
			}
		}
	}

	/**
	 * Called from outside the fragment with the path of a new file; it is ignored when no view
	 * exists, and otherwise the scan runs on the background thread.
	 */
	public void onNewMediaArrived(final String filePath) {
		if (handlerThread != null && weakHandler != null) {//判断HandlerThread是否初始化了
			weakHandler.post(new Runnable() {
				@Override public void run() {
					EPMediaScanner.getInstace().scanOneFile(filePath);
					if(adapter != null){
						// scanOneFile's EP_MESSAGE_NEW_LOADED broadcast rebuilds localVideoList;
						// only notifyDataSetChanged is sent to the handler.
						Message message = new Message();
						message.obj = adapter;
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			});
		}
	}
	/**
	 * Reverses natural string order, so compare("a", "b") is positive and "b" sorts first; dates
	 * sort newest first only if their text order matches their time order.
	 */
	class JsonComparator implements Comparator<String> {

		@Override
		public int compare(String o1, String o2) {
			int flag = o2.compareTo(o1);//降序
			return flag;

		}

	}
	private class DeviceBroadcastReceiver extends android.content.BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			// The scan-finished and new-media actions both rebuild the list from the scanner's
			// current results.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) 
					|| intent.getAction().equals("EP_MESSAGE_NEW_LOADED")) {
				List<LocalVideoInfoEntry> result = EPMediaScanner.getInstace().getMediaInfos();
				// A null or empty result shows the empty-state layout and leaves the current list
				// and adapter untouched.
				if(result !=null && !result.isEmpty()){
					timestamp(result);
					// Cleared in place because the adapter holds this same list.
					localVideoList.clear();
					new_videoMap.clear();
					// new_videoMap is refilled in the sorted order of date, so dates missing from
					// the latest scan are not carried over from earlier broadcasts.
					for (int i = 0; i < date.size(); i++) {
						for (String key : videoMap.keySet()) {

							String video_date = date.get(i);
							if (key.equals(video_date)) {
								List<LocalVideoInfoDao> videolist = videoMap.get(key);
								new_videoMap.put(date.get(i), videolist);
							}
						}

					}

					for (String video_date : new_videoMap.keySet()) {
						LocalVideoInfoEntry videoInfoEntry = new LocalVideoInfoEntry();
						videoInfoEntry.setVideoDate(video_date);
						videoInfoEntry.setVideoInfos(new_videoMap.get(video_date));
						localVideoList.add(videoInfoEntry);
					}
					// The adapter is created on the first non-empty result and then kept across
					// rebuilds.
					if (adapter == null) {
						adapter =
								new EPLocalVideoAdapter(getActivity());
						adapter.setVideoList(localVideoList);
						list_video.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					list_video.setVisibility(View.VISIBLE);
					local_loading_lr.setVisibility(View.GONE);
				} else {
					local_loading_lr.setVisibility(View.VISIBLE);
					loadingIndicatorView.setVisibility(View.GONE);
					eprTxShow.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals("play_local_video")) {
				// Duplicate play requests in quick succession are dropped; isVideo defaults to
				// false, and the video template is fetched from the record SDK by path before the
				// player opens.
				if (!EPNoFastClickUtils.isFastClick()) {
					String videoPath = intent.getStringExtra("videoPath");
					String videoTitle = intent.getStringExtra("videoTitle");
					boolean isVideo = intent.getBooleanExtra("isVideo", false);
					String videoTemplate = BrinovioRecordSDK.brinovioGetVideoTemplate(videoPath);
					EPLocalPlayActivity.intentTo(getActivity(), videoPath, videoTitle, videoTemplate, isVideo);
				}

			}
		}
	}
}
