/*
 * Shows share options as rows of checked text views, each with an icon above its label, both taken
 * from a ShareTypeDao. onBindViewHolder stores the row position in the item view's tag. A single
 * click handler on the adapter reads that tag and passes the position to OnItemClickListener.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.ShareTypeDao;

import java.util.List;

public class ShareTypeRecycleViewAdapter extends RecyclerView.Adapter<ShareTypeRecycleViewAdapter.ViewHolder>
        implements View.OnClickListener {

    //上下文
    private Context context;

    //dao
    private List<ShareTypeDao> list;
    //点击事件
    private OnItemClickListener mOnItemClickListener = null;

    //LayInflater
    private LayoutInflater inflater;

    public ShareTypeRecycleViewAdapter(Context context, List<ShareTypeDao> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_share_type_layout, null);
        ViewHolder holder = new ViewHolder(view);
        // The holder's constructor does not look up its child views, so the field is filled here
        // right after creation.
        holder.ctv_share = view.findViewById(R.id.ep_item_btn_share);
        //执行点击
        view.setOnClickListener(this);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareTypeDao shareTypeDao = list.get(position);
        Drawable drawable = context.getResources().getDrawable(shareTypeDao.getShare_img());
        drawable.setBounds(R.id.left, R.id.top, R.id.right, R.id.bottom);
        //top显示上边
        holder.ctv_share.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        //text
        holder.ctv_share.setText(shareTypeDao.getShareName());
        //设置Tag
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks that happen before a listener is set are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        private CheckedTextView ctv_share;

    }

    //定义一个item的点击事件，暴露给外部用
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
