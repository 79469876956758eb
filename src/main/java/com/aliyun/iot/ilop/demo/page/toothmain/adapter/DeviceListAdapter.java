/*
 * Lists the user's bound devices, naming each by its nickname or, failing that, its product name,
 * and showing a battery view filled from the device's power value. The battery view is hidden when
 * the power is zero or negative.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.aliyun.iot.ilop.demo.page.toothmain.view.MyBatterView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 我的设备页面设备列表适配器
 */

public class DeviceListAdapter extends BaseQuickAdapter<AliBindingDevice.DataBean, BaseViewHolder> {

    public DeviceListAdapter(int layoutResId, @Nullable List<AliBindingDevice.DataBean> data) {
        super(layoutResId, data);
        this.mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, AliBindingDevice.DataBean item) {
        // The product name is used when the nickname is null or empty.
        if (TextUtils.isEmpty(item.getNickName())){
            helper.setText(R.id.tv_device_name,item.getProductName());
        }else {
            helper.setText(R.id.tv_device_name,item.getNickName());
        }
        MyBatterView mbvBatPt = helper.getView(R.id.mbv_device_batpt);
        // The level is always passed to the view; INVISIBLE rather than GONE for power at or below
        // 0 keeps the row layout the same width.
        mbvBatPt.setPro(item.getPower());
        if (item.getPower() <= 0) {
            mbvBatPt.setVisibility(View.INVISIBLE);
        } else {
            mbvBatPt.setVisibility(View.VISIBLE);
        }
    }
}
