/*
 * Backs a grid of local videos and images, one tile per LocalVideoInfoDao in the list given to
 * setVideoInfos. getView inflates or recycles a tile, caches its child views in a Holder stored as
 * the view's tag, and binds the thumbnail, duration, shadow and selection overlay on every call. A
 * tile click has two modes, chosen by the item's isDelStatus: normally it sends a local
 * "play_local_video" broadcast with the path, a title and the video flag; in delete mode it flips
 * the item's choosen flag and redraws the grid. The list is kept by reference, so choosen flags
 * set elsewhere on the same objects show up here after a refresh.
 */
package org.brinovio.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.dao.LocalVideoInfoDao;
import org.brinovio.player.extendview.EPVideoImageView;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPConstantValue;
import org.brinovio.player.utility.EPMeasureRelativeLayout;

public class EPGridViewAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Stored as given, not copied; getCount, getItem, getView and the click listener all read this
	 * same list.
	 */
	private List<LocalVideoInfoDao> localVideos;

	public EPGridViewAdapter(Context context_) {
		this.context = context_;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * No notifyDataSetChanged here, so the caller must refresh the grid itself if it was already
	 * drawn.
	 */
	public void setVideoInfos(List<LocalVideoInfoDao> localVideos_) {
		this.localVideos = localVideos_;
	}

	public List<LocalVideoInfoDao> getLocalVideos() {
		return localVideos;
	}

	@Override
	public int getCount() {
		// setVideoInfos must run before the grid asks for the count, because this reads the list
		// with no null check.
		return localVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return localVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id names a different item once the list changes.
		return position;
	}

	@Override
	public View getView(final int pos, View convertview_, ViewGroup parent) {
		Holder holder = null;
		if (convertview_ == null) {
			// With a null parent, layout_ attributes on the root of the layout are not applied.
			convertview_ = inflater.inflate(R.layout.ep_compon_local_video,
					null);
			holder = new Holder();
			holder.setVideoLength((TextView) convertview_
					.findViewById(R.id.ep_tx_local_video_time));
			holder.setVideoThumb((EPVideoImageView) convertview_
					.findViewById(R.id.ep_img_local_video));
			holder.setVideoDelLayout((EPMeasureRelativeLayout) convertview_
					.findViewById(R.id.ep_lr_del_choose));
			holder.setShadowLayout((RelativeLayout) convertview_.findViewById(R.id.epr_local_video_shadow));
			// The downloaded marker is hidden only when the tile is inflated; nothing here shows
			// it again, so recycled tiles keep it hidden.
			convertview_.findViewById(R.id.ep_lr_downloaded).setVisibility(View.GONE);
			convertview_.setTag(holder);
		} else {
			holder = (Holder) convertview_.getTag();
		}
		// The listener is replaced on every bind, so a reused view acts on the item it now shows.
		convertview_.setOnClickListener(new ViewClickListener(pos));
		// Thumbnail, duration text and shadow are set on every bind, fresh or recycled.
		if (localVideos.get(pos).isVideo()) {
			holder.getShadowLayout().setVisibility(View.VISIBLE);
			holder.getVideoLength().setText(
					localVideos.get(pos).getVideoLength());
			holder.getVideoThumb().init(R.drawable.ep_img_default);
			holder.getVideoThumb().setVideoPath(
					localVideos.get(pos).getVideoPath(), true);
		} else {
			// For images the duration text is not set, so a recycled tile keeps whatever text it
			// had.
			holder.getShadowLayout().setVisibility(View.GONE);
			holder.getVideoThumb().init(R.drawable.ep_img_default);
			holder.getVideoThumb().setVideoPath(
					localVideos.get(pos).getVideoPath(), false);
		}
		// The overlay follows choosen, which a delete-mode click flips or the row's select-all
		// checkbox sets in bulk.
		if (localVideos.get(pos).isChoosen()) {
			holder.getVideoDelLayout().setVisibility(View.VISIBLE);
		} else {
			holder.getVideoDelLayout().setVisibility(View.GONE);
		}
		return convertview_;
	}

	/**
	 * Captures the position at bind time; getView installs a fresh one on each bind.
	 */
	private class ViewClickListener implements android.view.View.OnClickListener {
		private int position;

		public ViewClickListener(int position_) {
			this.position = position_;
		}

		@Override
		public void onClick(View view) {
			// Returns when the list is missing or shorter than the position; for example position
			// 3 with a list of 3 items returns.
			if (localVideos == null
					|| localVideos.size() < (position + 1)) {
				return;
			}
			boolean isDelStauts = localVideos.get(position).isDelStatus();
			if (!isDelStauts) {
				String videoPath = localVideos.get(position)
						.getVideoPath();
				boolean isVideo = localVideos.get(position).isVideo();
				// The title comes from castVideoTime, with the video type selected by the item's
				// isVideo flag.
				String videoTitle = EPCommonMethod.castVideoTime(videoPath, isVideo?EPConstantValue.VideoType.LOCALVIDEO:EPConstantValue.VideoType.LOCALIMG);
				// The application context is used to get the process-wide LocalBroadcastManager,
				// so only receivers in this app see the intent.
				LocalBroadcastManager localManager = LocalBroadcastManager
						.getInstance(context.getApplicationContext());
				Intent intent = new Intent("play_local_video");
				intent.putExtra("videoPath", videoPath);
				intent.putExtra("videoTitle", videoTitle);
				intent.putExtra("isVideo", isVideo);
				localManager.sendBroadcast(intent);
			} else {
				// in delete mode a click toggles the item's selection
				localVideos.get(position).setChoosen(
						!localVideos.get(position).isChoosen());
				// Redraws every tile so the toggled overlay shows.
				notifyDataSetChanged();
			}

		}

	}

	/**
	 * Caches the tile's child views so that findViewById runs only when a tile is inflated.
	 */
	private class Holder {

		private TextView videoLength;

		private EPVideoImageView videoThumb;

		private EPMeasureRelativeLayout videoDelLayout;
		
		private RelativeLayout shadowLayout;
		
		public RelativeLayout getShadowLayout() {
			return shadowLayout;
		}

		public void setShadowLayout(RelativeLayout shadowLayout) {
			this.shadowLayout = shadowLayout;
		}

		public EPMeasureRelativeLayout getVideoDelLayout() {
			return videoDelLayout;
		}

		public void setVideoDelLayout(EPMeasureRelativeLayout videoDelLayout) {
			this.videoDelLayout = videoDelLayout;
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

}
