/*
 * Binds SettingBean items to rows of the given layout: the left and right texts go into two text
 * views, and the bean's selection flag drives a checkable view.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.SettingBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 模式的
 */
public class ToothBrushModeAdapter extends BaseQuickAdapter<SettingBean, BaseViewHolder> {

    public ToothBrushModeAdapter(int layoutResId, @Nullable List<SettingBean> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, SettingBean item) {
        helper.setText(R.id.tv_setting_item, item.getLeftText());
        helper.setText(R.id.tv_duration, item.getRightText());
        // Set on every bind, true or false, so a recycled row never keeps the previous item's
        // tick.
        helper.setChecked(R.id.rcb_select_mode, item.isBlSelect());
    }
}
