/*
 * Holds a Context and a list of strings for a RecyclerView adapter whose ViewHolder keeps only the
 * row view passed to it.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.demo.R;

import java.util.List;

public class MyDayDataAdapter extends RecyclerView.Adapter<MyDayDataAdapter.ViewHolder> {
    private List<String> mData;
    private Context mContext;

    public MyDayDataAdapter(Context context, List<String> list) {
        mContext = context;
        mData = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is inflated against the parent for layout parameters, with attachToRoot
        // false so that RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.data_day_recycle_item, parent, false);
        return null;
    }


    @Override
    public int getItemCount() {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

    }
}
