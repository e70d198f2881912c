/*
 * Shows one group of local videos and images as grid cells and turns a tap on a cell into either a
 * play request or a selection toggle. The list is handed in through setVideoInfos and kept by
 * reference, so getCount, getView and the click listener all read the caller's list and see any
 * later changes made to its items. getView inflates a cell once, caches its child views in a
 * Holder stored in the view tag, and then binds the thumbnail, duration, shadow and selection
 * overlay from the item at that position. Each cell's ViewClickListener either sends a local
 * broadcast with the item's path, title and type, or, when the item is in delete mode, flips its
 * chosen flag and redraws the grid.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPMeasureRelativeLayout;

import java.util.List;

class EPGridViewAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Null until setVideoInfos is called. Because getCount reads its size, it must be set before
     * the adapter is given to a GridView.
     */
    private List<LocalVideoInfoDao> localVideos;

    EPGridViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    void setVideoInfos(List<LocalVideoInfoDao> videoInfos) {
        this.localVideos = videoInfos;
    }

    /**
     * Returns the same list instance, so callers that change items through it also change what
     * this grid shows.
     */
    List<LocalVideoInfoDao> getLocalVideos() {
        return localVideos;
    }

    @Override
    public int getCount() {
        return localVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return localVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ep_compon_local_video, null);
            holder = new Holder();
            // Child views are looked up only when a view is first inflated; the thumbnail,
            // duration and click position are bound below on every call.
            holder.setVideoLength((TextView) convertView.findViewById(R.id.ep_tx_local_video_time));//录制时长
            holder.setVideoThumb((EPVideoImageView) convertView.findViewById(R.id.ep_img_local_video));//视频截图
            holder.setVideoDelLayout((EPMeasureRelativeLayout) convertView.findViewById(R.id.ep_lr_del_choose));
            holder.setShadowLayout((RelativeLayout) convertView.findViewById(R.id.epr_local_video_shadow));
            //隐藏云备份图标
            convertView.findViewById(R.id.ep_lr_downloaded).setVisibility(View.GONE);
            //显示视频图标
            convertView.findViewById(R.id.epr_img_local_video_tag).setVisibility(View.VISIBLE);
            convertView.setTag(holder);//设置标记
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The click listener is replaced on every call so that it holds this cell's current
        // position, not the position it was first inflated for.
        convertView.setOnClickListener(new ViewClickListener(position));
        //设置图片信息
        if (localVideos.get(position).isVideo()) {
            // Video items get the shadow layer, the duration text and their path as the
            // thumbnail's tag. Image items hide the shadow layer and pass false to setVideoPath.
            // Both kinds reset the thumbnail to the default drawable with init before the path is
            // set.
            holder.getShadowLayout().setVisibility(View.VISIBLE);
            holder.getVideoLength().setText(localVideos.get(position).getVideoLength());
            holder.getVideoThumb().init(R.drawable.ep_img_default);
            holder.getVideoThumb().setTag(localVideos.get(position).getVideoPath());
            holder.getVideoThumb().setVideoPath(localVideos.get(position).getVideoPath(), true);
        } else {
            holder.getShadowLayout().setVisibility(View.GONE);
            holder.getVideoThumb().init(R.drawable.ep_img_default);
            holder.getVideoThumb().setVideoPath(localVideos.get(position).getVideoPath(), false);
        }
        //显示删除框架
        if (localVideos.get(position).isChoosen()) {  //显示
            // The overlay follows the item's chosen flag, so a selection shows up by toggling that
            // flag and then calling notifyDataSetChanged.
            holder.getVideoDelLayout().setVisibility(View.VISIBLE);
        } else { //隐藏
            holder.getVideoDelLayout().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 点击播放事件
     */
    private class ViewClickListener implements View.OnClickListener {

        private int position;

        ViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position was captured at bind time, so it is checked against the current size.
            // With 3 items, position 2 passes and position 3 is ignored.
            if (localVideos != null && localVideos.size() >= position + 1) {
                //表明非删除状态
                if (!localVideos.get(position).isDelStatus()) {
                    //播放视频路径,是否图片或者是视频
                    String videoPath = localVideos.get(position).getVideoPath();
                    boolean isVideo = localVideos.get(position).isVideo();
                    //截取文件名称
                    String title = EPCommonMethod.castVideoTime(videoPath, isVideo ? EPConstantValue.VideoType.LOCALVIDEO : EPConstantValue.VideoType.LOCALIMG);
                    //发送本地广播
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
                    //意图
                    Intent intent = new Intent("play_local_video");
                    // The play request goes out as a local broadcast with the action
                    // "play_local_video". Receivers registered for that action with the
                    // application's LocalBroadcastManager get the path, the title and the isVideo
                    // flag as extras.
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("videoTitle", title);
                    intent.putExtra("isVideo", isVideo);
                    manager.sendBroadcast(intent);
                } else {
                    // In delete mode a tap only flips the chosen flag and redraws this grid, which
                    // shows or hides the cell's overlay.
                    localVideos.get(position).setChoosen(!localVideos.get(position).isChoosen());
                    EPGridViewAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 子控件Viewholder优化
     */
    private class Holder {

        private RelativeLayout shadowLayout;
        private TextView videoLength;
        private EPVideoImageView videoThumb;
        private EPMeasureRelativeLayout videoDelLayout;

        RelativeLayout getShadowLayout() {
            return shadowLayout;
        }

        void setShadowLayout(RelativeLayout shadowLayout) {
            this.shadowLayout = shadowLayout;
        }

        EPMeasureRelativeLayout getVideoDelLayout() {
            return videoDelLayout;
        }

        void setVideoDelLayout(EPMeasureRelativeLayout videoDelLayout) {
            this.videoDelLayout = videoDelLayout;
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
}
