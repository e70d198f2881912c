/*
 * Binds the application-wide device list to swipeable list rows, each with a thumbnail, a name, a
 * share label, a connection status and a hidden delete button. The adapter holds no list of its
 * own: getCount, getItem and fillValues all read EPApplication's global info list. generateView
 * inflates a bare row, and fillValues either wires a new row's swipe listener and Holder or reuses
 * the Holder kept in the view tag, then rewrites the row from the entry at its position. Taps on
 * the delete area go to the EPOnDevDeleteListener given at construction, and every row's swipe
 * open and close events update the single isCloseEvent flag.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.utils.BaseSwipeAdapter;
import com.brinovio.eapilpanorama.utility.utils.SimpleSwipeListener;
import com.brinovio.eapilpanorama.utility.utils.SwipeLayout;

public class EPDeviceAdapter extends BaseSwipeAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private EPOnDevDeleteListener listener;
    /**
     * Shared by all rows: set false when any row's swipe menu opens and back to true 200 ms after
     * a menu closes, so it reflects the latest open or close of any row.
     */
    private boolean isCloseEvent = true;
    /**
     * Posts the delayed reset of isCloseEvent after a swipe menu closes.
     */
    private BrinovioWeakHandler weakHandler = new BrinovioWeakHandler();


    public EPDeviceAdapter(Context context, EPOnDevDeleteListener delListener) {
        this.context = context;
        this.listener = delListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 获取设备Item个数
     */
    @Override
    public int getCount() {
        return EPApplication.getInstance().getGlobalInfoList().size();
    }


    @Override
    public Object getItem(int position) {
        if (EPApplication.getInstance().getGlobalInfoList().size() > position - 1) {
            return EPApplication.getInstance().getGlobalInfoList().get(position);
        }
        return EPApplication.getInstance().getGlobalInfoList().get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same SwipeLayout id is returned for every position, and fillValues uses it to find
        // the row's swipe layout.
        return R.id.ep_chosdev_list_target;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.ep_compon_chosdev_target, null);
        return view;
    }

    @Override
    public void fillValues(final int position, View convertView, boolean isNewView) {
        final Holder holder;
        //填充数据
        if (isNewView) {
            // Only a freshly generated row gets a swipe listener and a new Holder, so the same
            // SwipeLayout never receives a second listener from this code when its view is reused.
            SwipeLayout td = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            td.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    isCloseEvent = false;
                    super.onOpen(layout);

                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // The reset to true waits 200 ms, so a call to isCloseEvent() made just after
                    // a close still returns false.
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCloseEvent = true;
                        }
                    }, 200);
                    super.onClose(layout);
                }
            });

            holder = new Holder();
            holder.setSwipeLayout(td);
            holder.setImgDeviceShot(convertView.findViewById(R.id.ep_img_device_photo));
            holder.setImgDeviceStatus(convertView.findViewById(R.id.ep_img_device_status));
            holder.setTxDeviceName(convertView.findViewById(R.id.ep_tx_remdevice_name));
            holder.setTxDeviceStatus(convertView.findViewById(R.id.ep_tx_device_status));
            holder.setTxShare(convertView.findViewById(R.id.ep_tx_device_share));
            holder.setProStatus(convertView.findViewById(R.id.ep_loading_status));
            holder.setRlDeviceStatus(convertView.findViewById(R.id.ep_device_target));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The delete listener is replaced on every bind so that it carries this row's current
        // position, not the position the view was first filled for.
        RelativeLayout rlDevDel = convertView.findViewById(R.id.ep_lr_del_device);
        rlDevDel.setOnClickListener(new DelItemClickListener(position));
        //共享文字提示
        if (EPApplication.getInstance().getGlobalInfoList().get(position).getSharecode() != null && !EPApplication.getInstance().getGlobalInfoList().get(position).getSharecode().equals("")) {
            // The share label is shown only when the entry's share code is non-null and non-empty;
            // otherwise it is set to GONE and takes no space.
            holder.getTxShare().setVisibility(View.VISIBLE);
            holder.getTxShare().setText(R.string.ep_tx_equit_sharing);
        } else {
            holder.getTxShare().setVisibility(View.GONE);
        }
        //关闭滑动菜单
        holder.getSwipeLayout().close(false);
        //重置删除标记
        EPApplication.getInstance().getGlobalInfoList().get(position).setDelete(false);
        // 初始默认头像
        holder.getImgDeviceShot().setImageResource(R.drawable.ep_img_default);
        // 设置缩略图
        try {
            // By this point each bind has closed the row's swipe menu without animation and
            // cleared the entry's delete flag in the global list. The default image set just above
            // stays in place if reading or setting the bitmap throws, because the exception is
            // only printed.
            holder.getImgDeviceShot().setImageBitmap(EPApplication.getInstance().getGlobalInfoList().get(position).getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设备列表是否刷新
        if (EPApplication.getInstance().getGlobalInfoList().get(position).isRefresh()) {
            // The status views are touched only when the entry is marked for refresh; otherwise
            // the row keeps the status icon, text and spinner state that its view already had.
            if (holder.getRlDeviceStatus().getVisibility() != View.VISIBLE) {
                holder.getRlDeviceStatus().setVisibility(View.VISIBLE);
            }
            if (holder.getProStatus().getVisibility() == View.VISIBLE) {
                holder.getProStatus().setVisibility(View.GONE);
            }
            // An online entry gets the connected drawable and text; an offline one gets the
            // disconnected pair.
            if (EPApplication.getInstance().getGlobalInfoList().get(position).isOnline()) {
                holder.getImgDeviceStatus().setImageResource(R.drawable.ep_shape_device_connected);
                holder.getTxDeviceStatus().setText(context.getResources().getString(R.string.ep_tx_remote_device_status));
            } else {
                holder.getImgDeviceStatus().setImageResource(R.drawable.ep_shape_device_disconnect);
                holder.getTxDeviceStatus().setText(context.getResources().getString(R.string.ep_tx_remote_device_noconnect));
            }
        }
        if (EPApplication.getInstance().getGlobalInfoList().get(position).getTemplate() == null || EPApplication.getInstance().getGlobalInfoList().get(position).getTemplate().isEmpty()) {
            // A null template is normalized to an empty string in the global entry; an already
            // empty one is written again with the same value.
            EPApplication.getInstance().getGlobalInfoList().get(position).setTemplate("");
        }
        // A null or empty name falls back to the literal "Camera". In both cases a newline is
        // appended to the label text.
        if (EPApplication.getInstance().getGlobalInfoList().get(position).getName() == null || EPApplication.getInstance().getGlobalInfoList().get(position).getName().isEmpty()) {
            holder.getTxDeviceName().setText("Camera" + "\n");
        } else {
            holder.getTxDeviceName().setText(EPApplication.getInstance().getGlobalInfoList().get(position).getName() + "\n");
        }
    }

    /**
     * 点击事件
     */
    private class DelItemClickListener implements View.OnClickListener {

        private int position;

        DelItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tap is dropped when no delete listener was passed to the constructor.
            if (listener != null) {
                listener.onDevDelClickListener(position);
            }
        }
    }

    /**
     * listview上每个item组件的表达
     */
    private class Holder {
        private SwipeLayout swipeLayout;
        private ImageView imgDeviceStatus;//设备连接状态
        private TextView TxDeviceStatus;//设备连接文字
        private EPCircleImageView imgDeviceShot;//设备最后截取图片
        private TextView txDeviceName;//设备名称
        private TextView txShare;//共享
        private ProgressBar proStatus;//设备状态
        /**
         * Container for the status icon and text; it is made visible when a refreshed entry is
         * bound.
         */
        private RelativeLayout rlDeviceStatus;


        RelativeLayout getRlDeviceStatus() {
            return rlDeviceStatus;
        }

        void setRlDeviceStatus(RelativeLayout rlDeviceStatus) {
            this.rlDeviceStatus = rlDeviceStatus;
        }

        ProgressBar getProStatus() {
            return proStatus;
        }

        void setProStatus(ProgressBar proStatus) {
            this.proStatus = proStatus;
        }

        TextView getTxShare() {
            return txShare;
        }

        void setTxShare(TextView txShare) {
            this.txShare = txShare;
        }

        SwipeLayout getSwipeLayout() {
            return swipeLayout;
        }

        void setSwipeLayout(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        ImageView getImgDeviceStatus() {
            return imgDeviceStatus;
        }

        void setImgDeviceStatus(ImageView imgDeviceStatus) {
            this.imgDeviceStatus = imgDeviceStatus;
        }

        TextView getTxDeviceStatus() {
            return TxDeviceStatus;
        }

        void setTxDeviceStatus(TextView txDeviceStatus) {
            this.TxDeviceStatus = txDeviceStatus;
        }

        EPCircleImageView getImgDeviceShot() {
            return imgDeviceShot;
        }

        void setImgDeviceShot(EPCircleImageView imgDeviceShot) {
            this.imgDeviceShot = imgDeviceShot;
        }

        TextView getTxDeviceName() {
            return txDeviceName;
        }

        void setTxDeviceName(TextView txDeviceName) {
            this.txDeviceName = txDeviceName;
        }
    }

    /**
     * 删除设备listener
     */
    public interface EPOnDevDeleteListener {
        /**
         * 删除Item设备
         */
        void onDevDelClickListener(int position);
    }

    /**
     * Returns the shared flag: false while a swipe menu is open or within 200 ms of one closing,
     * and true otherwise, including before any swipe has happened.
     */
    public boolean isCloseEvent() {
        return isCloseEvent;
    }
}
