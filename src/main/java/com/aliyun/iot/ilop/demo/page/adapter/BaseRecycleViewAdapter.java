/*
 * Holds a list of items for a RecyclerView and pairs each list change with the matching notify
 * call, so only the affected rows are refreshed. Subclasses must still create and bind the view
 * holders.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public List<T> items;

    public BaseRecycleViewAdapter(Context context){

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items =  new ArrayList<>();
    }

    /**
     * Position must be between 0 and the current size, or the list throws before any notification
     * is sent.
     */
    public void addData(int position,T data) {
        items.add(position,data);
        notifyItemInserted(position);
    }

    public void setData(int position, T data){
        items.set(position,data);
        notifyItemChanged(position);
    }

    public void setDatas(List<T> datas){
        items.clear();
        // The full refresh is sent before re-adding so the view drops the old rows first; the
        // insert range that follows then starts at 0.
        notifyDataSetChanged();
        addDatas(datas);
    }

    public void addDatas(List<T> datas) {
        items.addAll(datas);
        // The start index is the new size minus the added count. For example, 3 existing items
        // plus 2 added gives size 5, so rows 3 and 4 are reported as inserted.
        notifyItemRangeInserted(items.size() - datas.size(),datas.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
