/*
 * Lists devices found during a search, each row showing a fixed model name and the device's MAC
 * address.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 搜索到设备列表适配器
 */

public class FoundDeviceAdapter extends BaseQuickAdapter<InflyDevices, BaseViewHolder> {

    public FoundDeviceAdapter(int layoutResId, @Nullable List<InflyDevices> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InflyDevices item) {
        // Every row gets the same name; only the MAC address differs between rows.
        helper.setText(R.id.tv_kid_device_name, "T04X");
        helper.setText(R.id.tv_kid_device_mac, item.getMacAddress());
    }
}
