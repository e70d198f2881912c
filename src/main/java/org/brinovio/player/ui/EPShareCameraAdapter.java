/*
 * List adapter that shows one row per ShareCaremaInfo, with the name and a delete label. Each bind
 * attaches a fresh DelItemClickListener that captures that row's position and name and forwards
 * them to EPOnDevDeleteListener. The adapter never removes items itself. The caller changes the
 * list or calls setData, then asks the list to refresh.
 */
package org.brinovio.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.dao.EPShareCaremaInfo.ShareCaremaInfo;

public class EPShareCameraAdapter extends BaseAdapter {
    private Context context;
    private List<ShareCaremaInfo> lists;
    private LayoutInflater inflater;
    private List<Integer> delPosition;
    private EPOnDevDeleteListener listener;

    public EPShareCameraAdapter(Context context, List<ShareCaremaInfo> lists, EPOnDevDeleteListener l) {
        this.context = context;
        this.lists = lists;
        this.listener = l;
        this.inflater = LayoutInflater.from(context);
        this.delPosition = new ArrayList<Integer>();
    }

    /**
     * Returns the adapter's own list reference, so changes made through it affect what is
     * displayed.
     */
    public List<ShareCaremaInfo> getInfos() {
        return this.lists;
    }

    @Override
    public int getCount() {
        return this.lists.size();
    }

    @Override
    public ShareCaremaInfo getItem(int position) {
        return this.lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Views are inflated only when there is nothing to recycle. Recycled rows reuse the
        // ViewHolder stored in the tag and skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ep_sharecamare_item, null);
            holder.tx_del = (TextView) convertView.findViewById(R.id.ep_tx_share_del);
            holder.tx_username = (TextView) convertView.findViewById(R.id.ep_tx_share_username);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShareCaremaInfo shareCaremaInfo = this.lists.get(position);
        holder.tx_username.setText(shareCaremaInfo.getName());
        // A new listener is set on every bind. A recycled row would otherwise report the position
        // and name of the item it showed before.
        holder.tx_del.setOnClickListener(new DelItemClickListener(position, shareCaremaInfo.getName()));
        return convertView;
    }

    /**
     * Callback through which the owner decides what deleting a share means; it receives the row
     * position and the name shown.
     */
    public interface EPOnDevDeleteListener {
        public void onDevDelClickListener(int position, String username);
    }

    private class ViewHolder {
        TextView tx_del;
        TextView tx_username;
    }

    private class DelItemClickListener implements View.OnClickListener {
        private int position;
        private String username;

        public DelItemClickListener(int position, String username) {
            this.position = position;
            this.username = username;
        }


        @Override
        public void onClick(View v) {
            // With a null listener, delete taps are simply ignored.
            if (listener != null) {
                listener.onDevDelClickListener(position, username);
            }
        }
    }

    /**
     * Only swaps the list reference without calling notifyDataSetChanged, so the caller must
     * trigger the refresh.
     */
    public void setData(List<ShareCaremaInfo> list) {
        this.lists = list;
    }
}
