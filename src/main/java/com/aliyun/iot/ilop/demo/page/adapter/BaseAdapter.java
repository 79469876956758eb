/*
 * Generic RecyclerView adapter whose onBindViewHolder only delegates to the holder's own
 * onBindView(position). Subclasses put their bind logic in inner ViewHolder subclasses and still
 * supply onCreateViewHolder and getItemCount. ViewHolder is an inner class so that its layout-id
 * constructor can inflate with the adapter's context.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Adapter whose holders bind themselves by position.
 */
public abstract class BaseAdapter<VH extends BaseAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBindView(position);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@LayoutRes int id) {
            // The view is inflated with a null parent, so the root's layout_width and
            // layout_height are not applied and RecyclerView gives the item its default layout
            // params.
            this(LayoutInflater.from(BaseAdapter.this.mContext).inflate(id, null, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindView(int position);
    }
}
