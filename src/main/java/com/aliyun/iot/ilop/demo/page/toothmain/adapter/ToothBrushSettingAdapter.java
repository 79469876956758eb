/*
 * Binds SettingBean items to rows of the given layout by filling two text views with the bean's
 * left and right texts; unlike the mode adapter, it ignores the selection flag.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.SettingBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 设置的
 */
public class ToothBrushSettingAdapter extends BaseQuickAdapter<SettingBean, BaseViewHolder> {
    public ToothBrushSettingAdapter(int layoutResId, @Nullable List<SettingBean> data) {
        super(layoutResId, data);
    }

    /**
     * The base adapter calls this each time a row is bound, and the layout passed to the
     * constructor must hold both view ids.
     */
    @Override
    public void convert(BaseViewHolder helper, SettingBean item) {
        helper.setText(R.id.tv_setting_item, item.getLeftText());
        helper.setText(R.id.tv_duration, item.getRightText());
    }
}
