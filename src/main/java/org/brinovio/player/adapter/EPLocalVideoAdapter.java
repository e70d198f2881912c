/*
 * Shows local media in date groups: each RecyclerView row is a LocalVideoInfoEntry with a date
 * title, a select-all checkbox and a nested GridView driven by an EPGridViewAdapter over the
 * entry's items. onBindViewHolder builds a new grid adapter when the grid's tag is not the entry's
 * list, when the entry's hasDelete flag is set, or when the first entry's size no longer matches
 * vedioinfo_count. Otherwise it keeps the adapter already attached. The checkbox sets choosen on
 * every item in its row. Rows whose isCheck is false have all selections cleared and the checkbox
 * hidden. deleteCount totals the chosen items.
 */
package org.brinovio.player.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.dao.LocalVideoInfoDao;
import org.brinovio.player.dao.LocalVideoInfoEntry;

public class EPLocalVideoAdapter extends RecyclerView.Adapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<LocalVideoInfoEntry> localVideoList;
	/**
	 * Holds the grid adapter created most recently, for whichever row that was; rebuilding any row
	 * overwrites it.
	 */
	private EPGridViewAdapter adapter;
	/**
	 * Size recorded at the last rebuild, compared with the first entry's size on each bind.
	 */
	private int vedioinfo_count = 0;

	public EPLocalVideoAdapter(Context context_) {
		this.context = context_;
		inflater = LayoutInflater.from(context);

	}

	public void setVideoList(List<LocalVideoInfoEntry> localVideoList_) {
		this.localVideoList = localVideoList_;
	}

	public List<LocalVideoInfoEntry> getVideoList() {
		return localVideoList;
	}
	/**
	 * Clears and refills the list passed to setVideoList in place, so that list must be non-null
	 * and modifiable; no refresh is triggered.
	 */
	public void setDate(List<LocalVideoInfoEntry> localVideoList_){
		this.localVideoList.clear();
		this.localVideoList.addAll(localVideoList_);
	}
	public void addDate(List<LocalVideoInfoEntry> localVideoList_){
		this.localVideoList.addAll(localVideoList_);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflate=LayoutInflater.from(this.context).inflate(R.layout.ep_list_local_fisrt_component, null);
		return new ViewHolder(inflate);
	}

	/**
	 * 
	 * description: 获取所以要删除的个数
	 *
	 * @param localVideoList_
	 */
	public int deleteCount(List<LocalVideoInfoEntry> localVideoList_){
		// Counts chosen items across all entries; entries with 2 and 1 chosen items give 3, and an
		// empty list gives 0.
		int acount=0;
		for(LocalVideoInfoEntry localVideoInfoEntry:localVideoList_){
			for(int i=0;i<localVideoInfoEntry.getVideoInfos().size();i++){
				if(localVideoInfoEntry.getVideoInfos().get(i).isChoosen()){
					acount++;
				}
			}
		}
		return acount;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try{
			final ViewHolder img_holder=(ViewHolder)holder;
			List<LocalVideoInfoDao> videoInfos=localVideoList.get(position).getVideoInfos();
				// Compares by identity: the tag holds the list last bound to this grid, so a
				// holder recycled from another entry fails the test and gets a new adapter;
				// hasDelete forces a rebuild and is then cleared.
				if(videoInfos!=img_holder.GrdVideoView.getTag()||localVideoList.get(position).isHasDelete()){
					adapter=new EPGridViewAdapter(this.context);
					img_holder.GrdVideoView.setTag(videoInfos);
					adapter.setVideoInfos(localVideoList.get(position)
							.getVideoInfos());
					img_holder.getGrdVideoView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
					img_holder.getTxChoosen().setOnClickListener(new EPRemoveClikListener(position,adapter));
					localVideoList.get(position).setHasDelete(false);
					// Records the first entry's size whatever the position being bound.
					vedioinfo_count=localVideoList.get(0).getVideoInfos().size();
				}
				// If the first entry's size changed since it was recorded, say from 5 to 4, this
				// row is rebuilt and the current row's size is stored, which can differ from the
				// first entry's and so cause another rebuild on the next bind.
				if(localVideoList.get(0).getVideoInfos().size()!=vedioinfo_count){
					adapter=new EPGridViewAdapter(context);
					img_holder.GrdVideoView.setTag(videoInfos);
					adapter.setVideoInfos(localVideoList.get(position)
							.getVideoInfos());
					img_holder.getGrdVideoView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
					img_holder.getTxChoosen().setOnClickListener(new EPRemoveClikListener(position,adapter));
					localVideoList.get(position).setHasDelete(false);
					vedioinfo_count=videoInfos.size();
				}
				img_holder.getTxDateView().setText(
						localVideoList.get(position).getVideoDate());
				// Set again with the adapter actually attached to the grid, replacing any listener
				// set above, so a click refreshes the grid that is shown.
				img_holder.getTxChoosen().setOnClickListener(new EPRemoveClikListener(position,(EPGridViewAdapter) img_holder.GrdVideoView.getAdapter()));
			// Outside check mode the checkbox is unchecked, its label reset and every item
			// unchosen; the refresh is posted to this thread's message queue, so it runs after the
			// bind returns.
			if(!localVideoList.get(position).isCheck()){
				img_holder.txChoosen.setChecked(false);
				img_holder.txChoosen.setText(com.wang.avi.R.string.choose);
				EPGridViewAdapter adapterV= (EPGridViewAdapter) img_holder.GrdVideoView
				.getAdapter();
				for(LocalVideoInfoDao dao:adapterV.getLocalVideos()){
					dao.setChoosen(false);
				}
				final EPGridViewAdapter adapterV1= adapterV;
					Handler handler=new Handler();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							adapterV1.notifyDataSetChanged();
						}
					});
			}
			if(localVideoList.get(position).isCheck()){
				img_holder.txChoosen.setVisibility(View.VISIBLE);
			}else{
				img_holder.txChoosen.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public int getItemCount() {
		return localVideoList.size();
	}
	
	/**
	 * Captures the row position and that row's grid adapter at bind time.
	 */
	private class EPRemoveClikListener implements View.OnClickListener{
		private int position;
		private EPGridViewAdapter adapter;
		public EPRemoveClikListener(int position,EPGridViewAdapter adapter_) {
			this.position=position;
			this.adapter=adapter_;
		}
		@Override
		public void onClick(View view) {
			try{
				// A CheckBox toggles before its click listener runs, so isChecked already gives
				// the new state applied to every item.
				CheckBox checkBox=(CheckBox) view;
				  for(LocalVideoInfoDao localVideoInfoDao:localVideoList.get(position).getVideoInfos()){
                      localVideoInfoDao.setChoosen(checkBox.isChecked());
				  }

				if( checkBox.isChecked()){
					checkBox.setText(R.string.cancel);
				}else{
					checkBox.setText(com.wang.avi.R.string.choose);
				}
				this.adapter.notifyDataSetChanged();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Caches the row's date text, grid and select-all checkbox, found once when the row is
	 * inflated.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder{
		private TextView TxDateView;
		private GridView GrdVideoView;
		private CheckBox txChoosen;
        public ViewHolder(View itemView){
        	super(itemView);
        	TxDateView=(TextView) itemView.findViewById(R.id.ep_tx_local_title);
        	GrdVideoView=(GridView) itemView.findViewById(R.id.ep_local_video_grd);
        	txChoosen=(CheckBox) itemView.findViewById(R.id.ep_tx_choose_all);
        }
		public CheckBox getTxChoosen() {
			return txChoosen;
		}
		public void setTxChoosen(CheckBox txChoosen) {
			this.txChoosen = txChoosen;
		}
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
