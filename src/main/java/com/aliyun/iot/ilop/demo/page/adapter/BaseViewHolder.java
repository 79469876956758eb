/*
 * A RecyclerView.ViewHolder that adds no state; it only exposes a public constructor over the row
 * view.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of BaseRecycleViewAdapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
