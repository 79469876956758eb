/*
 * Shows the help page entries, one string per row.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 我的->帮助适配器
 */

public class InflyHelpAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public InflyHelpAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The row text is the list string as given.
        helper.setText(R.id.tv_help_item, item);
    }
}
