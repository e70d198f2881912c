/*
 * Feeds a list view in which each row shows a camera name above a nested grid of alarm videos, one
 * row per JaldeZoAlarmInfoDaoList. getView inflates a row once and attaches an
 * EPAlramGridViewAdapter that carries the shared click callback. On every call it then rebinds the
 * title and the grid's video list for the current position. The backing list starts empty. Callers
 * fill it through getVideoList, and the view shows the changes only after notifyDataSetChanged.
 */
package org.brinovio.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.dao.JaldeZoAlarmInfoDaoList;

/**
 * Function: the caller's alarm recording adapter
 * 被呼叫的设备的报警录像适配器
 */
public class EPAlarmVideoAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<JaldeZoAlarmInfoDaoList> alarmInfoList;
	private EPAlramGridViewAdapter.GridViewClickCallback callback = null;
	
	
	public EPAlarmVideoAdapter(Context context,EPAlramGridViewAdapter.GridViewClickCallback callback){
		super();
		
		this.context = context;
		this.callback = callback;
		// The synchronized wrapper guards single calls only; a caller iterating the list still has
		// to lock it.
		this.alarmInfoList = Collections.synchronizedList(new ArrayList<JaldeZoAlarmInfoDaoList>());
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns the live backing list, so entries the caller adds here are what getCount and getView
	 * read next.
	 */
	public List<JaldeZoAlarmInfoDaoList> getVideoList(){
		return alarmInfoList;
	}
	
	@Override
	public int getCount() {
		return alarmInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return (alarmInfoList.size()>position - 1) ? alarmInfoList.get(position) : alarmInfoList.get(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View paramView, ViewGroup paramViewGroup) {
		Holder holder = null;
		if(paramView == null){
			// The inner adapter is created when a row is first inflated; text and videos are
			// bound below for the current position on every pass.
			paramView = inflater.inflate(R.layout.ep_layout_alram_list, null);
			holder = new Holder();
			holder.setTxDateView((TextView) paramView.findViewById(R.id.ep_tx_alarm_title));
			holder.setGrdVideoView((GridView) paramView.findViewById(R.id.ep_alarm_video_gridview));
			paramView.setTag(holder);
			
			EPAlramGridViewAdapter gridViewAdapter = new EPAlramGridViewAdapter(context);
			gridViewAdapter.setGridViewCallback(callback);
			// The list is set before setAdapter, which reads its size.
			gridViewAdapter.setVideoInfos(alarmInfoList.get(position).getInfoDaos());
			holder.getGrdVideoView().setAdapter(gridViewAdapter);
		}else{
			holder = (Holder)paramView.getTag();
		}
		
		//if default camer name is null ,set as Panoramic camer
		if(alarmInfoList.get(position).getCameraName() == null || alarmInfoList.get(position).getCameraName().isEmpty()){
			// A null or empty name is replaced in the stored entry itself, so later reads of that
			// entry also get "Pano".
			alarmInfoList.get(position).setCameraName("Pano");
		}
		holder.getTxDateView().setText(alarmInfoList.get(position).getCameraName());
		EPAlramGridViewAdapter gridViewAdapter = (EPAlramGridViewAdapter)holder.getGrdVideoView().getAdapter();
		// Reassigning on every call lets a recycled row, whose grid adapter was built for another
		// position, show this position's videos.
		gridViewAdapter.setVideoInfos(alarmInfoList.get(position).getInfoDaos());
		gridViewAdapter.notifyDataSetChanged();
		return paramView;
	}

	
	
	private class Holder{
		private TextView TxDateView;
		private GridView GrdVideoView;
		
		public TextView getTxDateView() {
			return TxDateView;
		}
		public void setTxDateView(TextView txDateView) {
			TxDateView = txDateView;
		}
		public GridView getGrdVideoView() {
			return GrdVideoView;
		}
		public void setGrdVideoView(GridView grdVideoView) {
			GrdVideoView = grdVideoView;
		}
		
	}
}
