/*
 * Feeds alarm groups keyed by date to a list view; each row shows the date over a grid of that
 * day's clips. The grid runs in "time" mode, so each cell shows the device name beside its add
 * time. When a new row view is inflated, the whole outer list is sorted newest date first and the
 * row gets its own grid adapter wired to the shared click callback. Every bind then sorts the
 * row's clips newest first and refreshes the grid. getVideoList exposes the live list the adapter
 * reads.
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
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoTimeDaoList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EPAlarmVideoByTimeAdapter extends BaseAdapter{

    private List<JaldeZoAlarmInfoTimeDaoList> alarmInfoList;

    private Context context = null;

    private LayoutInflater inflater = null;

    private EPAlramGridViewAdapter.GridViewClickCallback callback = null;


    public EPAlarmVideoByTimeAdapter(Context context, EPAlramGridViewAdapter.GridViewClickCallback callback){
        // getVideoList hands out this same list, so edits made through it change what getCount and
        // getView see.
        alarmInfoList = Collections.synchronizedList(new ArrayList<JaldeZoAlarmInfoTimeDaoList>());
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    public List<JaldeZoAlarmInfoTimeDaoList> getVideoList(){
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
        // The sort and child adapter are set up only when a new row view is inflated; every call
        // then gives the row its title and sorted list below.
        if (view == null) {
            view = inflater.inflate(R.layout.ep_layout_alram_list, null);
            holder = new Holder();
            holder.setTxDateView((TextView) view.findViewById(R.id.ep_tx_alarm_title));
            holder.setGrdVideoView((GridView) view.findViewById(R.id.ep_alarm_video_gridview));
            view.setTag(holder);

            JsonComparator comparator = new JsonComparator();

            // Reorders the shared outer list in place, newest date first, before row i is read, so
            // position i refers to the sorted order.
            Collections.sort(alarmInfoList, comparator);

            EPAlramGridViewAdapter adapter = new EPAlramGridViewAdapter(context, "time");
            adapter.setGridViewCallback(this.callback);
            // The list is set before setAdapter, which reads its size.
            adapter.setVideoInfos(alarmInfoList.get(i).getInfoDaos());
            holder.getGrdVideoView().setAdapter(adapter);

        } else {
            holder = (Holder) view.getTag();
        }

        // The row title is the group's date string, shown as stored.
        holder.getTxDateView().setText(alarmInfoList.get(i).getAlarmDate());
        List<JaldeZoAlarmInfoDao> list = alarmInfoList.get(i).getInfoDaos();
        // Sorts the day's clips in place by add time, newest first, before the grid is refreshed.
        Collections.sort(list, new EPAlarmVideoCompator());
        // This is the grid adapter made when the row view was inflated. It is given the current
        // group's list, so a recycled row shows the new date's clips.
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

    private class JsonComparator implements Comparator<JaldeZoAlarmInfoTimeDaoList> {

        @Override
        public int compare(JaldeZoAlarmInfoTimeDaoList item1, JaldeZoAlarmInfoTimeDaoList item2) {
            // Dates are compared as strings in reverse order; for example, "2020-01-03" sorts
            // ahead of "2020-01-02".
            return item2.getAlarmDate().compareTo(item1.getAlarmDate()); //大的在前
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
