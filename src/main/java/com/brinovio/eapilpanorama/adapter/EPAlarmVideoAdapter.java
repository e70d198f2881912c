/*
 * Feeds a list of per-camera alarm groups to a list view; each row shows the camera name over a
 * grid of that camera's alarm clips. getView reuses row views through a Holder and gives each new
 * row its own EPAlramGridViewAdapter in "device" mode, wired to the shared click callback. On
 * every bind it sorts the row's clips by add time, newest first, and refreshes the grid. The list
 * from getVideoList is the live list the adapter reads, so edits to it show after a data-set
 * notification.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDaoList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EPAlarmVideoAdapter extends BaseAdapter{

    private List<JaldeZoAlarmInfoDaoList> alarmInfoList;

    private Context context = null;

    private LayoutInflater inflater = null;

    private EPAlramGridViewAdapter.GridViewClickCallback callback = null;

    public EPAlarmVideoAdapter(Context context, EPAlramGridViewAdapter.GridViewClickCallback callback){
        // getVideoList hands out this same list, so edits made through it change what getCount and
        // getView see.
        alarmInfoList = Collections.synchronizedList(new ArrayList<JaldeZoAlarmInfoDaoList>());
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    public List<JaldeZoAlarmInfoDaoList> getVideoList(){
        return alarmInfoList;
    }
	

	@Override
	public int getCount() {
		return alarmInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		if (alarmInfoList.size() > position - 1) {
            return alarmInfoList.get(position);
        }
        return alarmInfoList.get(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Holder holder = null;
		if (view == null) {
            view = inflater.inflate(R.layout.ep_layout_alram_list, null);
            holder = new Holder();
            holder.setTxDateView((TextView) view.findViewById(R.id.ep_tx_alarm_title));
            holder.setGrdVideoView((GridView) view.findViewById(R.id.ep_alarm_video_gridview));
            view.setTag(holder);
            // The child adapter is made only when a new row view is inflated; every call then
            // gives it this row's title and sorted list below.
            EPAlramGridViewAdapter adapter = new EPAlramGridViewAdapter(context, "device");
            adapter.setGridViewCallback(this.callback);
            // The list is set before setAdapter, which reads its size.
            adapter.setVideoInfos(alarmInfoList.get(i).getInfoDaos());
            holder.getGrdVideoView().setAdapter(adapter);
        } else {
            holder = (Holder) view.getTag();
        }
        // A null or empty camera name is replaced with "Camera" on the stored item itself, so
        // later reads of that item see the replacement too.
        if (alarmInfoList.get(i).getCameraName() == null || alarmInfoList.get(i).getCameraName().isEmpty()) {
            alarmInfoList.get(i).setCameraName("Camera");
        }
        holder.getTxDateView().setText(alarmInfoList.get(i).getCameraName());
        List<JaldeZoAlarmInfoDao> list = alarmInfoList.get(i).getInfoDaos();
        // Sorts the group's own list in place, newest first by string comparison of add times; for
        // example, "12:05" lands ahead of "12:01".
        Collections.sort(list, new EPAlarmVideoCompator());
        // This is the grid adapter made when the row view was inflated. It is given the current
        // group's list, so a recycled row shows its new group rather than the old one.
        EPAlramGridViewAdapter adapter = (EPAlramGridViewAdapter) holder.getGrdVideoView().getAdapter();
        adapter.setVideoInfos(list);
        adapter.notifyDataSetChanged();
        return view;
	}

    private class Holder {

        private TextView TxDateView;

        private GridView GrdVideoView;

        TextView getTxDateView() {
            return TxDateView;
        }

        void setTxDateView(TextView txDateView) {
            TxDateView = txDateView;
        }

        GridView getGrdVideoView() {
            return GrdVideoView;
        }

        void setGrdVideoView(GridView grdVideoView) {
            GrdVideoView = grdVideoView;
        }
    }

    private class EPAlarmVideoCompator implements Comparator<JaldeZoAlarmInfoDao> {

        @Override
        public int compare(JaldeZoAlarmInfoDao item1, JaldeZoAlarmInfoDao item2) {
            // Arguments are swapped so the larger add time sorts first.
            return item2.getAddTime().compareTo(item1.getAddTime()); //大的在前
        }
    }
}
