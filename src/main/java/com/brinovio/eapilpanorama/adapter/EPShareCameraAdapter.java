/*
 * Backs a list in which each row shows a name and hides a delete area that is revealed by swiping.
 * The row's view holder is created when fillValues runs with isSwiping true; later fills reuse it.
 * Tapping the delete area calls EPOnDevDeleteListener with the row's position and name. All rows
 * share the isCloseEvent flag: it turns false when any row opens and turns true again 200 ms after
 * any row closes, and callers read it through isCloseEvent(). setData only replaces the list
 * reference and does not refresh the list itself.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.dao.EPShareCaremaInfo;
import com.brinovio.eapilpanorama.utility.utils.BaseSwipeAdapter;
import com.brinovio.eapilpanorama.utility.utils.SimpleSwipeListener;
import com.brinovio.eapilpanorama.utility.utils.SwipeLayout;

import java.util.List;

public class EPShareCameraAdapter extends BaseSwipeAdapter {

    //BrinovioWeakHandler
    private BrinovioWeakHandler weakHandler = new BrinovioWeakHandler();

    //list
    private List<EPShareCaremaInfo.ShareCaremaInfo> lists;

    //listener
    private EPOnDevDeleteListener listener;

    //LayInflater
    private LayoutInflater inflater;

    //是否响应事件
    private boolean isCloseEvent = true;

    public EPShareCameraAdapter(Context context, List<EPShareCaremaInfo.ShareCaremaInfo> list, EPOnDevDeleteListener listener) {
        lists = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor or to setData would throw here.
        return lists.size();
    }

    @Override
    public EPShareCaremaInfo.ShareCaremaInfo getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot and not the item when the list changes.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.ep_del_share_list_target;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated without a parent; this layout must contain the view with the id returned by
        // getSwipeLayoutResourceId, or the lookup in fillValues returns null.
        return inflater.inflate(R.layout.ep_sharecamare_item, null);
    }

    /*
    * 填充值
    * */
    @Override
    public void fillValues(final int position, final View convertView, boolean isSwiping) {
        EPShareCaremaInfo.ShareCaremaInfo shareCaremaInfo = lists.get(position);
        ViewHolder holder;
        // When isSwiping is true the row view is new, so the swipe listener and holder are set up
        // once; otherwise the holder stored in the view's tag is reused.
        if (isSwiping) {
            SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    isCloseEvent = false;
                    super.onOpen(layout);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // For 200 ms after a row closes, isCloseEvent still reports false.
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCloseEvent = true;

                        }
                    }, 200);


                    super.onClose(layout);
                }
            });

            holder = new ViewHolder();
            holder.setSwipeLayout(swipeLayout);
            holder.setTx_username((TextView) convertView.findViewById(R.id.ep_tx_share_username));//username
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Called on every fill, so a reused view that was left open is shown closed for its new
        // row.
        holder.getSwipeLayout().close(false);

        RelativeLayout lr_del = holder.getSwipeLayout().findViewById(R.id.ep_lr_del_share);
        // Position and name are set each time the row is filled, so a reused view reports the
        // row it currently shows.
        lr_del.setOnClickListener(new DelItemClickListener(position,shareCaremaInfo.getName()));


        //填入值
        holder.getTx_username().setText(shareCaremaInfo.getName());

    }

    private class ViewHolder {
        private TextView tx_username;
        private SwipeLayout swipeLayout;

        public TextView getTx_username() {
            return tx_username;
        }

        public void setTx_username(TextView tx_username) {
            this.tx_username = tx_username;
        }

        public SwipeLayout getSwipeLayout() {
            return swipeLayout;
        }

        public void setSwipeLayout(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }
    }

    //获取是否关闭事件
    public boolean isCloseEvent() {
        return isCloseEvent;
    }

    //刷新数据
    public void setData(List<EPShareCaremaInfo.ShareCaremaInfo> list) {
        // Only the reference changes here; nothing is redrawn by this method.
        lists = list;
    }

    /*
    * 事件监听器
    * */
    public interface EPOnDevDeleteListener {
        /**
         * The position and name are the values captured when the row was last filled.
         */
        void onDevDelClickListener(int position, String name);
    }

    private class DelItemClickListener implements View.OnClickListener{
        private String username;
        private int position;
        DelItemClickListener(int position,String username){
            this.position = position;
            this.username = username;

        }
        @Override
        public void onClick(View view){
            // If no listener was given, the tap does nothing.
            if(listener!=null){
                listener.onDevDelClickListener(position,username);
            }
        }
    }
}
