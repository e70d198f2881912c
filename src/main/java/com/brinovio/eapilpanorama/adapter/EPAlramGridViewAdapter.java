/*
 * Binds one group's alarm clips to a grid. Each cell shows a text label and a thumbnail bitmap,
 * plus an overlay that is visible only for clips not yet downloaded. The type string given at
 * construction picks the label: "time" gives the device name and add time, "device" gives the add
 * time alone. setVideoInfos must be called before the grid reads getCount, because the list starts
 * unset. A tap passes the clip's download flag, path, device id and alarm id to the callback when
 * one is set.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageView;
import com.brinovio.eapilpanorama.utility.EPMeasureRelativeLayout;

import java.util.List;

public class EPAlramGridViewAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; the row adapters sort this same list in place before handing
     * it over.
     */
    private List<JaldeZoAlarmInfoDao> alarmInfoDaos;

    private LayoutInflater inflater = null;

    private GridViewClickCallback callback = null;

    private String type;

    /**
     * Package-private, and the row adapters pass either "device" or "time".
     */
    EPAlramGridViewAdapter(Context context, String type) {
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    void setVideoInfos(List<JaldeZoAlarmInfoDao> videoInfos) {
        this.alarmInfoDaos = videoInfos;
    }

    void setGridViewCallback(GridViewClickCallback callback) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        Holder hd;
        if (view == null) {
            view = inflater.inflate(R.layout.ep_compon_local_video, null);
            hd = new Holder();
            hd.setVideoLength((TextView) view.findViewById(R.id.ep_tx_local_video_time));
            hd.setVideoThumb((EPVideoImageView) view.findViewById(R.id.ep_img_local_video));
            hd.setMeasureRelativeLayout((EPMeasureRelativeLayout) view.findViewById(R.id.ep_lr_downloaded));
            view.setTag(hd);
        } else {
            hd = (Holder) view.getTag();
        }

        String deviceName = alarmInfoDaos.get(i).getDeviceName(); //设备名称
        // Names longer than six characters are cut to their first six plus "...", so "FrontDoor"
        // becomes "FrontD...".
        if (deviceName.length() > 6) {
            deviceName = deviceName.substring(0, 6) + "...";
        }

        String addTime = alarmInfoDaos.get(i).getAddTime(); //时间
        // A type other than these two leaves the label unchanged, so a recycled cell would keep
        // its previous text.
        if (type.equals("time")) {
            hd.getVideoLength().setText(deviceName + " " + addTime);
        } else if (type.equals("device")) {
            hd.getVideoLength().setText(addTime);
        }
        // The label, click listener and thumbnail are bound on every call, so a recycled view
        // shows and reports the item at its new position.
        view.setOnClickListener(new OnViewClickListener(i));
        hd.getVideoThumb().setImageBitmap(alarmInfoDaos.get(i).getBitmap());
        // Both branches are needed because a recycled view keeps whatever visibility it had for
        // its earlier item.
        if (alarmInfoDaos.get(i).isHasDownload()) {
            hd.getMeasureRelativeLayout().setVisibility(View.GONE);
        } else {
            hd.getMeasureRelativeLayout().setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class Holder {

        private TextView videoLength;

        private EPVideoImageView videoThumb;

        private EPMeasureRelativeLayout measureRelativeLayout;


        EPMeasureRelativeLayout getMeasureRelativeLayout() {
            return measureRelativeLayout;
        }

        void setMeasureRelativeLayout(EPMeasureRelativeLayout measureRelativeLayout) {
            this.measureRelativeLayout = measureRelativeLayout;
        }

        EPVideoImageView getVideoThumb() {
            return videoThumb;
        }

        void setVideoThumb(EPVideoImageView videoThumb) {
            this.videoThumb = videoThumb;
        }

        TextView getVideoLength() {
            return videoLength;
        }

        void setVideoLength(TextView videoLength) {
            this.videoLength = videoLength;
        }
    }


    private class OnViewClickListener implements View.OnClickListener {
        /**
         * Position captured at bind time; onClick reads the list at this index when tapped, so it
         * reports whatever item sits there at that moment.
         */
        public int index;

        OnViewClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // With no callback set, a tap does nothing.
            if (callback != null) {
                boolean hasDown = alarmInfoDaos.get(index).isHasDownload();
                String videoPath = alarmInfoDaos.get(index).getVideoPath();
                String devId = alarmInfoDaos.get(index).getDevId();
                String alarmId = alarmInfoDaos.get(index).getAlarmId();

                callback.onGridViewClick(hasDown, videoPath, devId, alarmId);
            }
        }
    }


    /**
     * Receives a tapped clip's download flag, video path, device id and alarm id.
     */
    public interface GridViewClickCallback {
        void onGridViewClick(boolean hasDown, String videoPath, String devId, String alarmId);
    }
}
