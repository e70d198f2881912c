/*
 * Lists local media grouped into entries in a RecyclerView, where each row holds a date title, a
 * GridView of that entry's items and a checkbox that selects or clears them all. The entries come
 * from setLocalVideoInfoEntries and are kept by reference. onBindViewHolder gives each row's
 * GridView an EPGridViewAdapter over the entry's item list, and rebuilds it only when the list
 * instance changes, when the entry's hasDelete flag is set, or when the tracked size of the first
 * entry changes. The checkbox listener and deleteCount work on the same item objects the grid
 * shows, so chosen flags set here appear as grid overlays after notifyDataSetChanged.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoEntry;

import java.util.ArrayList;
import java.util.List;

public class EPLocalVideoAdapter extends RecyclerView.Adapter {
    private Context context = null;
    /**
     * Item count of the first entry as recorded during a bind. If the current size differs, the
     * row being bound gets a new grid adapter.
     */
    private int vedioinfo_count = 0;
    /**
     * Starts empty, so getItemCount returns 0 before setLocalVideoInfoEntries is called.
     */
    private List<LocalVideoInfoEntry> localVideoInfoEntries = new ArrayList<>();
    /**
     * Created with new Handler() on the constructing thread, so posted runnables run on that
     * thread's Looper.
     */
    private Handler handler;

    public EPLocalVideoAdapter(Context context) {
        this.context = context;
        handler = new Handler();
    }

    public void setLocalVideoInfoEntries(List<LocalVideoInfoEntry> localVideoInfoEntries) {
        this.localVideoInfoEntries = localVideoInfoEntries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_list_local_fisrt_component, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Counts chosen items across every entry of the list passed in, not the adapter's own list.
     * For entries with 2 of 3 and 1 of 4 items chosen the result is 3, and an empty list gives 0.
     */
    public int deleteCount(List<LocalVideoInfoEntry> infoList) {
        int temCount = 0;
        for (LocalVideoInfoEntry entry : infoList) {
            for (int i = 0; i < entry.getVideoInfos().size(); i++) {
                if (entry.getVideoInfos().get(i).isChoosen()) {
                    temCount++;
                }
            }
        }
        return temCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception during binding, such as a failed cast or an index out of range, is
        // printed, and the row is left only partly bound.
        try {
            final EPLocalVideoAdapter.ViewHolder viewHolder = (EPLocalVideoAdapter.ViewHolder) holder;
            final List<LocalVideoInfoDao> infoDaos = localVideoInfoEntries.get(position).getVideoInfos();
            // The GridView tag holds the item list its adapter was last built for, compared by
            // identity. A new list instance or a pending hasDelete flag causes a rebuild; after
            // it, hasDelete is cleared and the first entry's size is recorded.
            if (infoDaos != viewHolder.GrdVideoView.getTag() || localVideoInfoEntries.get(position).isHasDelete()) {
                final EPGridViewAdapter adapterV = new EPGridViewAdapter(context);
                viewHolder.GrdVideoView.setTag(infoDaos);
                adapterV.setVideoInfos(localVideoInfoEntries.get(position).getVideoInfos());
                viewHolder.getGrdVideoView().setAdapter(adapterV);
                localVideoInfoEntries.get(position).setHasDelete(false);
                vedioinfo_count = localVideoInfoEntries.get(0).getVideoInfos().size();
                adapterV.notifyDataSetChanged();
            }

            // Compares the first entry's current size with the recorded one; when they differ, the
            // row being bound is rebuilt too. Example: recorded 5, first entry now 4, so this row
            // gets a new adapter and the recorded count becomes this row's own size.
            if (localVideoInfoEntries.get(0).getVideoInfos().size() != vedioinfo_count) {
                final EPGridViewAdapter adapterV = new EPGridViewAdapter(context);
                viewHolder.GrdVideoView.setTag(infoDaos);
                adapterV.setVideoInfos(localVideoInfoEntries.get(position).getVideoInfos());
                viewHolder.getGrdVideoView().setAdapter(adapterV);
                localVideoInfoEntries.get(position).setHasDelete(false);
                vedioinfo_count = infoDaos.size();
                adapterV.notifyDataSetChanged();
            }
            // The listener receives whichever grid adapter the GridView holds now, either new or
            // kept from an earlier bind, together with this bind's position.
            viewHolder.getTxChoosen().setOnClickListener(new EPRemoveClikListener(position, (EPGridViewAdapter) viewHolder.GrdVideoView.getAdapter()));
            viewHolder.getTxDateView().setText(localVideoInfoEntries.get(position).getVideoDate());
            if (!localVideoInfoEntries.get(position).isCheck()) {
                // Outside check mode the checkbox is unchecked and relabelled, and every item's
                // chosen flag is cleared. The grid refresh is posted to the handler instead of
                // being run inside this bind.
                viewHolder.txChoosen.setChecked(false);
                viewHolder.txChoosen.setText(R.string.choose);
                EPGridViewAdapter adapterV = (EPGridViewAdapter) viewHolder.GrdVideoView.getAdapter();
                for (LocalVideoInfoDao dao : adapterV.getLocalVideos()) {
                    dao.setChoosen(false);
                }
                final EPGridViewAdapter finalAdapterV = adapterV;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finalAdapterV.notifyDataSetChanged();
                        }
                    });
                }
            }

            if (localVideoInfoEntries.get(position).isCheck()) {
                // The checkbox is shown only while the entry is in check mode.
                viewHolder.txChoosen.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txChoosen.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return localVideoInfoEntries.size();
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        private GridView GrdVideoView;
        private TextView TxDateView;
        private CheckBox txChoosen;

        ViewHolder(View itemView) {
            super(itemView);
            TxDateView = (TextView) itemView.findViewById(R.id.ep_tx_local_title);
            GrdVideoView = (GridView) itemView.findViewById(R.id.ep_local_video_grd);
            txChoosen = (CheckBox) itemView.findViewById(R.id.ep_tx_choose_all);
        }

        CheckBox getTxChoosen() {
            return txChoosen;
        }

        TextView getTxDateView() {
            return TxDateView;
        }

        GridView getGrdVideoView() {
            return GrdVideoView;
        }
    }


    private class EPRemoveClikListener implements View.OnClickListener {
        private int position;
        private EPGridViewAdapter adapter;

        /**
         * Position and grid adapter are captured at bind time; the listener is replaced on every
         * bind.
         */
        EPRemoveClikListener(int position, EPGridViewAdapter adapter) {
            this.position = position;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            try {
                // The view is the row's checkbox, so its checked state after the click decides
                // whether every item in the entry is chosen or cleared. The label switches to
                // cancel or choose to match.
                CheckBox ckRemove = (CheckBox) v;
                List<LocalVideoInfoDao> infoDaoList = localVideoInfoEntries.get(position).getVideoInfos();
                for (LocalVideoInfoDao dao : infoDaoList) {
                    dao.setChoosen(ckRemove.isChecked());
                }
                if (ckRemove.isChecked()) {
                    ckRemove.setText(R.string.cancel);
                } else {
                    ckRemove.setText(R.string.choose);
                }
                // Redraws the grid adapter captured at bind time so that the overlays follow the
                // new flags.
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
