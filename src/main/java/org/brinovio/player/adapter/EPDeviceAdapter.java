/*
 * Drives a swipeable device list. Every count and row is read from the application-wide list
 * returned by EPApplication.getInstance().getGlobalInfoList(). BaseSwipeAdapter asks generateView
 * to inflate a row and fillValues to bind it. fillValues wires a swipe listener and a delete
 * button, then shows the share label, online status, name and snapshot for that position, and
 * writes some normalized values back into the shared entries. Swiping a row open clears
 * isCloseEvent, and closing a row sets it again 200 ms later; callers read the flag through
 * isCloseEvent(). Tapping a row's delete area reports its position to the EPOnDevDeleteListener.
 */
package org.brinovio.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.core.BrinovioWeakHandler;
import org.brinovio.player.dao.JaldeZoCameraInfoDao;
import org.brinovio.player.utility.EPCircleImageView;
import org.brinovio.player.utility.utils.BaseSwipeAdapter;
import org.brinovio.player.utility.utils.SimpleSwipeListener;
import org.brinovio.player.utility.utils.SwipeLayout;

public class EPDeviceAdapter extends BaseSwipeAdapter
{
    /* context for the caller */
    private Context context = null;
    
    /* layoutinflater for the layout exchange to the data*/
    private LayoutInflater inflater = null;

    private EPOnDevDeleteListener listener = null;
    
    /**
     * One flag for the whole adapter: it starts true, becomes false when any row opens, and
     * returns to true 200 ms after a row closes.
     */
    private boolean isCloseEvent = true;
    
    /**
     * Runs the delayed reset of isCloseEvent after a row closes.
     */
    private BrinovioWeakHandler weakHandler = new BrinovioWeakHandler();
    
    public EPDeviceAdapter(Context context,EPOnDevDeleteListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }
    
    /*
    * (non-Javadoc)
    * @see android.widget.Adapter#getCount()
    */
    @Override
    public int getCount()
    {
        // The count always follows the shared global list, so changes made to it elsewhere show
        // after notifyDataSetChanged.
        return EPApplication.getInstance().getGlobalInfoList().size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
        return (EPApplication.getInstance().getGlobalInfoList().size() > position - 1) ? EPApplication.getInstance().getGlobalInfoList().get(position)
                : EPApplication.getInstance().getGlobalInfoList().get(0);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position)
    {
        // The same SwipeLayout id inside the row layout is returned for every position.
        return R.id.ep_chosdev_list_target;        
    }

    @Override
    public View generateView(int position, ViewGroup parent)
    {
        // Inflated with no parent and no data; binding happens in fillValues.
        View convertView = inflater.inflate(R.layout.ep_compon_chosdev_target,null);
        return convertView;
    }

    @Override
    public void fillValues(int position, View convertView)
    {
        Holder holder = null;
        // The views are looked up again and a new Holder is stored as the tag on every bind; the
        // code below reads views only through this holder.
        if (convertView != null)
        {
            SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));
            // onOpen clears the flag at once, while onClose delays the reset by 200 ms, so
            // isCloseEvent() still reports false for that span after a close.
            swipeLayout.addSwipeListener(new SimpleSwipeListener(){
                @Override
                public void onOpen(SwipeLayout layout) {
                	isCloseEvent = false;
                	super.onOpen(layout);
                }
				@Override
				public void onClose(SwipeLayout layout) {
					weakHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isCloseEvent = true;
						}
					}, 200);
					super.onClose(layout);
				}
            });
            RelativeLayout relativeLayout = (RelativeLayout)swipeLayout.findViewById(R.id.ep_lr_del_device);
            // The position is captured at bind time, so the delete callback gets the global list
            // index of the row as it was last bound.
            relativeLayout.setOnClickListener(new DelItemClickListener(position));
            holder = new Holder();
            holder.setSwipeLayout(swipeLayout);
            holder.setImgDeviceShot((EPCircleImageView)convertView.findViewById(R.id.ep_img_device_photo));
            holder.setImgDeviceStatus((ImageView)convertView.findViewById(R.id.ep_img_device_status));
            holder.setTxDeviceName((TextView)convertView.findViewById(R.id.ep_tx_remdevice_name));
            holder.setTxDeviceStatus((TextView)convertView.findViewById(R.id.ep_tx_device_status));
            holder.setTxShare((TextView)convertView.findViewById(R.id.ep_tx_device_share));
            holder.setProStatus((ProgressBar)convertView.findViewById(R.id.ep_loading_status));
            holder.setRlDeviceStatus((RelativeLayout)convertView.findViewById(R.id.ep_device_target));
            convertView.setTag(holder);
        }
        
        // The share label shows only for a share code that is neither null nor empty, and is
        // hidden otherwise so a recycled row drops a stale label.
        if(EPApplication.getInstance().getGlobalInfoList().get(position).getSharecode() != null && !EPApplication.getInstance().getGlobalInfoList().get(position).getSharecode().equals("")){
            holder.getTxShare().setVisibility(View.VISIBLE);
            holder.getTxShare().setText(R.string.ep_tx_equit_sharing);
        }else{
            holder.getTxShare().setVisibility(View.GONE);
        }
        
        // A delete mark on the entry closes this row's swipe layout without animation once; the
        // mark is then cleared, so later binds leave the row alone.
        if(EPApplication.getInstance().getGlobalInfoList().get(position).isDelete()){
        	holder.getSwipeLayout().close(false);
        	EPApplication.getInstance().getGlobalInfoList().get(position).setDelete(false);
        }
        
        // isSameBitmap skips reassigning an unchanged bitmap; any exception thrown while setting
        // the image is swallowed.
        if(holder.getImgDeviceShot().isSameBitmap(EPApplication.getInstance().getGlobalInfoList().get(position).getBitmap()) == false){
            try{
                holder.getImgDeviceShot().setImageBitmap(EPApplication.getInstance().getGlobalInfoList().get(position).getBitmap());
            }catch(Exception e){
            }
        }
        
        // Status icon and text change only once the entry is marked refreshed; until then the
        // status and progress views keep whatever visibility they already had.
        if(EPApplication.getInstance().getGlobalInfoList().get(position).isRefresh()){
            if(holder.getRlDeviceStatus().getVisibility() != View.VISIBLE){
                holder.getRlDeviceStatus().setVisibility(View.VISIBLE);
            }
            
            // Once the status is known, the loading indicator is hidden and the status block
            // shown.
            if(holder.getProStatus().getVisibility() == View.VISIBLE){
                holder.getProStatus().setVisibility(View.GONE);
            }
            
            if(EPApplication.getInstance().getGlobalInfoList().get(position).isOnline()){
                holder.getImgDeviceStatus().setImageResource(R.drawable.ep_shape_device_connected);
                holder.getTxDeviceStatus().setText(context.getResources().getString(R.string.ep_tx_remote_device_status));
            }else{
                holder.getImgDeviceStatus().setImageResource(R.drawable.ep_shape_device_disconnect);
                holder.getTxDeviceStatus().setText(context.getResources().getString(R.string.ep_tx_remote_device_noconnect));
            }
        }
        
        if(EPApplication.getInstance().getGlobalInfoList().get(position).getTemplate() == null || 
                EPApplication.getInstance().getGlobalInfoList().get(position).getTemplate().isEmpty()){
            // Writes back into the shared entry so that a null template becomes an empty string;
            // an already empty one is set again unchanged.
            EPApplication.getInstance().getGlobalInfoList().get(position).setTemplate("");
        }
        
        if(EPApplication.getInstance().getGlobalInfoList().get(position).getName() == null || EPApplication.getInstance().getGlobalInfoList().get(position).getName().isEmpty()){
            // A null or empty name shows "Pano"; both branches add a trailing newline.
            holder.getTxDeviceName().setText("Pano"+"\n");
        }else{
            holder.getTxDeviceName().setText(EPApplication.getInstance().getGlobalInfoList().get(position).getName()+"\n");
        }
        
        // The snapshot is set again here only if the bitmap is non-null and not recycled, whether
        // or not the isSameBitmap check above matched.
        Bitmap bitmap = EPApplication.getInstance().getGlobalInfoList().get(position).getBitmap();
        if(bitmap != null && !bitmap.isRecycled())
        {
            holder.getImgDeviceShot().setImageBitmap(bitmap);
        }
    }
    
    /**
     * Caches one row's views and is stored as that row's tag.
     */
    private class Holder
    {
        private SwipeLayout swipeLayout;
        
        private ImageView imgDeviceStatus;
        
        private TextView txDeviceStatus;
        
        private EPCircleImageView imgDeviceShot;
        
        private TextView txDeviceName;
        
        private TextView txShare;
        
        private ProgressBar proStatus;
        
        private RelativeLayout rlDeviceStatus;

        public RelativeLayout getRlDeviceStatus()
        {
            return rlDeviceStatus;  
        }

        public void setRlDeviceStatus(RelativeLayout rlDeviceStatus)
        {
            this.rlDeviceStatus = rlDeviceStatus;
        }

        public ProgressBar getProStatus()
        {
            return proStatus;
        }

        public void setProStatus(ProgressBar proStatus)
        {
            this.proStatus = proStatus;
        }

        public TextView getTxShare()
        {
            return txShare;
        }

        public void setTxShare(TextView txShare)
        {
            this.txShare = txShare;
        }

        public SwipeLayout getSwipeLayout()
        {
            return swipeLayout;
        }

        public void setSwipeLayout(SwipeLayout swipeLayout)
        {
            this.swipeLayout = swipeLayout;
        }

        public ImageView getImgDeviceStatus()
        {
            return imgDeviceStatus;
        }

        public void setImgDeviceStatus(ImageView imgDeviceStatus)
        {
            this.imgDeviceStatus = imgDeviceStatus;
        }
        
        public TextView getTxDeviceStatus()
        {
            return txDeviceStatus;
        }

        public void setTxDeviceStatus(TextView txDeviceStatus)
        {
            this.txDeviceStatus = txDeviceStatus;
        }

        public EPCircleImageView getImgDeviceShot()
        {
            return imgDeviceShot;
        }

        public void setImgDeviceShot(EPCircleImageView imgDeviceShot)
        {
            this.imgDeviceShot = imgDeviceShot;
        }

        public TextView getTxDeviceName()
        {
            return txDeviceName;
        }

        public void setTxDeviceName(TextView txDeviceName)
        {
            this.txDeviceName = txDeviceName;
        }
        
    }
    
    /**
     * One instance is made per bind and holds the position that fillValues received.
     */
    private class DelItemClickListener implements View.OnClickListener{
        
        private int position;
        
        public DelItemClickListener(int position){
            this.position = position;
        }
        
        @Override
        public void onClick(View view){
            // With no listener given to the constructor, taps on the delete area do nothing.
            if(listener != null){
                listener.onDevDelClickListener(position);
            }
        }

    }

    /**
     * The flag is shared across all rows, so opening or closing any row changes what this returns.
     */
    public boolean isCloseEvent() {
    	return isCloseEvent;
    }
    
    /**
     * For the delete devices
     */
    public interface EPOnDevDeleteListener{
        /**
         * click on the interface event callback
         * @param position
         */
        void onDevDelClickListener(int position);
    }
}
