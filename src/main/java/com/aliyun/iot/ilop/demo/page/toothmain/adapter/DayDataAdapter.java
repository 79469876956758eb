/*
 * Renders one BrushItem per row of a brushing-record list, showing the brushing duration as
 * minutes and seconds, the brushing time as HH:mm and the score as text, all with resources looked
 * up through the passed Context.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 刷牙时间适配器
 */


public class DayDataAdapter extends BaseQuickAdapter<BrushItem, BaseViewHolder> {

    private Context mContext;

    public DayDataAdapter(int layoutResId, @Nullable List<BrushItem> data, Context mContext) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BrushItem item) {
        // Duration is in whole seconds, split by integer division and remainder: 135 gives "2"
        // plus the min string and "15" plus the sec string.
        String brushDurationMin = item.getBrushDuration() / 60 + mContext.getString(R.string.min);
        String brushDurationSec = item.getBrushDuration() % 60 + mContext.getString(R.string.sec);
        String brushDuration = brushDurationMin + " " + brushDurationSec;
        // The timestamp is turned into a string and formatted by DatesUtil with the HH:mm pattern.
        String brushTime = DatesUtil.timeStamp2Date(item.getBrushTime() + "", "HH:mm");
        String score = item.getBrushScore() + "";

        helper.setText(R.id.tv_duration, brushDuration)
                .setText(R.id.tv_brush_time, brushTime)
                .setText(R.id.tv_brush_score, score);

    }
}
