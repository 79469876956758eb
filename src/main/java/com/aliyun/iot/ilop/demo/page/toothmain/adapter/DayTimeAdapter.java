/*
 * Shows a list of integers as day-time rows and highlights at most one, the row whose adapter
 * position equals selectedPosition. Setting new data clears the highlight, and setSelectedIndex
 * moves it; both rebind every row.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 刷牙时间适配器
 */

public class DayTimeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private Context mContext;
    /**
     * -5 matches no adapter position, so no row is highlighted until setSelectedIndex is called.
     */
    private int selectedPosition = -5;

    public DayTimeAdapter(int layoutResId, @Nullable List<Integer> data, Context mContext) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    @Override
    public void setNewData(@Nullable List<Integer> data) {
        super.setNewData(data);
        selectedPosition = -5;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {

        helper.setText(R.id.tv_brush_day_time, item + "");

        // Each row sets one of the two drawables on every bind, so a reused row never keeps a
        // stale highlight.
        if (selectedPosition == helper.getAdapterPosition()) {
            helper.setImageDrawable(R.id.iv_kid_brush_day_select, mContext.getResources().getDrawable(R.drawable.ic_kid_day_time_selected));
        } else {
            helper.setImageDrawable(R.id.iv_kid_brush_day_select, mContext.getResources().getDrawable(R.drawable.ic_kid_day_time));
        }
    }
}
