/*
 * Binds each SettingBean to a row of the layout passed to the constructor, using BaseQuickAdapter
 * for the list handling.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.SettingBean;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class SettingAdapter extends BaseQuickAdapter<SettingBean, com.chad.library.adapter.base.BaseViewHolder> {
    public SettingAdapter(int layoutResId, @Nullable List<SettingBean> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(com.chad.library.adapter.base.BaseViewHolder helper, SettingBean item) {
        // Called once per row. The layout must contain both ids, and getLeftDrawable supplies a
        // drawable resource id for the icon.
        helper.setText(R.id.tv_setting_left_text, item.getLeftText());
        helper.setImageResource(R.id.iv_setting_left_icon, item.getLeftDrawable());
    }
}
