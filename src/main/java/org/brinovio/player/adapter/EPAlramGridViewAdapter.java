/*
 * Fills one grid cell per alarm video record with the device name and add time, a thumbnail, and
 * an overlay that shows only while the video is not downloaded. A click on a cell reads that
 * record's download flag, video path, device id, add time and alarm id, and passes them to the
 * GridViewClickCallback if one is set. The alarm list adapters create one instance per row, set
 * the callback, and swap in a new record list through setVideoInfos whenever a row is rebound.
 */
package org.brinovio.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.dao.JaldeZoAlarmInfoDao;
import org.brinovio.player.extendview.EPVideoImageView;
import org.brinovio.player.utility.EPMeasureRelativeLayout;

/**
 * Function: 报警录像列表的视频框适配
 * 点击事件回调给调用方，回调的信息包含下载状态、文件路径、设备ID、时间和报警ID
 */
public class EPAlramGridViewAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private GridViewClickCallback callback = null;
	private List<JaldeZoAlarmInfoDao> alarmInfoDaos;
	
	public EPAlramGridViewAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the caller's list by reference; it must be set before the grid asks for getCount,
	 * which dereferences it.
	 */
	public void setVideoInfos(List<JaldeZoAlarmInfoDao> alarmInfoDaos){
		this.alarmInfoDaos = alarmInfoDaos;
	}
	
	public void setGridViewCallback(GridViewClickCallback callback){
		this.callback = callback;
	}
	
	@Override
	public int getCount() {
		
		return alarmInfoDaos.size();
	}

	@Override
	public Object getItem(int position) {
		
		return alarmInfoDaos.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View paramView, ViewGroup paramViewGroup) {
		Holder holder = null;
		if(paramView == null){
			paramView = inflater.inflate(R.layout.ep_compon_local_video, null);
			holder = new Holder();
			holder.setVideoLength((TextView)paramView.findViewById(R.id.ep_tx_local_video_time));
			holder.setVideoThumb((EPVideoImageView)paramView.findViewById(R.id.ep_img_local_video));
			holder.setMeasureRelativeLayout((EPMeasureRelativeLayout)paramView.findViewById(R.id.ep_lr_downloaded));
			paramView.setTag(holder);
		}else{
			holder = (Holder)paramView.getTag();
		}
		
		// Label, click index and thumbnail are set on every call, so a recycled cell shows its
		// new position.
		holder.getVideoLength().setText(alarmInfoDaos.get(position).getDeviceName()+" " + alarmInfoDaos.get(position).getAddTime());
		// A new listener per bind captures the position, and the record is read from alarmInfoDaos
		// only when the cell is clicked, so the callback sees the list that is current at click
		// time.
		paramView.setOnClickListener(new OnViewClickListener(position));
		holder.getVideoThumb().setImageBitmap(alarmInfoDaos.get(position).getBitmap());
		
		// Both branches are needed because cells are recycled: the overlay is hidden for a
		// downloaded video and shown again otherwise.
		if(alarmInfoDaos.get(position).isHasDownload()){
			holder.getMeasureRelativeLayout().setVisibility(View.GONE);
		}else{
			holder.getMeasureRelativeLayout().setVisibility(View.VISIBLE);
		}
		
		return paramView;
	}

	private class Holder{
		
		private EPVideoImageView videoThumb;
		private TextView videoLength;
		private EPMeasureRelativeLayout measureRelativeLayout;
		
		public EPMeasureRelativeLayout getMeasureRelativeLayout() {
			return measureRelativeLayout;
		}

		public void setMeasureRelativeLayout(EPMeasureRelativeLayout measureRelativeLayout) {
			this.measureRelativeLayout = measureRelativeLayout;
		}

		public EPVideoImageView getVideoThumb() {
			return videoThumb;
		}

		public void setVideoThumb(EPVideoImageView videoThumb) {
			this.videoThumb = videoThumb;
		}
		
		public TextView getVideoLength() {
			return videoLength;
		}

		public void setVideoLength(TextView videoLength) {
			this.videoLength = videoLength;
		}
	}
	
	private class OnViewClickListener implements View.OnClickListener{
		
		/**
		 * Position into alarmInfoDaos; the record fields are looked up with it at click time.
		 */
		public int index = 0;
		
		public OnViewClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View paramView) {
			if(callback != null){
				// With no callback set, clicks are ignored and nothing is read from the list.
				boolean hasDownload = alarmInfoDaos.get(index).isHasDownload();
				String filePath = alarmInfoDaos.get(index).getVideoPath();
				String gid = alarmInfoDaos.get(index).getDevId();
				String addTime = alarmInfoDaos.get(index).getAddTime();
				String alarmId = alarmInfoDaos.get(index).getAlarmId();
				callback.onGridViewClick(hasDownload, filePath,gid,addTime,alarmId);
			}
		}
		
	}
	
	/**
	 * Receives the clicked record's fields as separate values rather than the record object.
	 */
	public interface GridViewClickCallback{
		void onGridViewClick(boolean hasDownLoad,String filePath,String stategid,String addTime,String alarmId);
	}
}
