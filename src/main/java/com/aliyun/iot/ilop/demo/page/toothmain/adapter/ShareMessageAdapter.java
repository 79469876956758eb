/*
 * Lists device-sharing notices, showing the product name and either a status text or, for status
 * -1, two action buttons. The status code picks the text resource and whether the text is green or
 * grey, both looked up through the Context passed to the first constructor.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.ShareNotice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 我的->消息->共享消息
 */

public class ShareMessageAdapter extends BaseQuickAdapter<ShareNotice, BaseViewHolder> {
    private Context mContext;
    /**
     * One field for all rows; convert overwrites it for every status with a case, and for -1,
     * which has none, the status text view is hidden anyway.
     */
    private String shareDeviceStatus;

    /**
     * Resource lookups for the status text and colour in convert go through this Context.
     */
    public ShareMessageAdapter(Context mContext, int layoutResId, @Nullable List<ShareNotice> data) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    public ShareMessageAdapter(int layoutResId, @Nullable List<ShareNotice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareNotice item) {
        // Each listed code maps to one string resource; the inline comments give the meaning of
        // each code.
        switch (item.getStatus()) {
            case 0://"已同意"
                shareDeviceStatus = mContext.getString(R.string.share_result);
                break;
            case 1://"已拒绝"
                shareDeviceStatus = mContext.getString(R.string.share_result_j);
                break;
            case 2://"已取消共享"
                shareDeviceStatus = mContext.getString(R.string.share_result_cancel);
                break;
            case 3://"已过期"
                shareDeviceStatus = mContext.getString(R.string.share_result_expired);
                break;
            case 4://"已预置"
                shareDeviceStatus = mContext.getString(R.string.share_result_pree);
                break;
            case 5://"已删除"
                shareDeviceStatus = mContext.getString(R.string.share_result_delete);
                break;
            case 6://'已解绑定'
                shareDeviceStatus = mContext.getString(R.string.share_result_unbound);
                break;
            case 99://异常
                shareDeviceStatus = mContext.getString(R.string.share_result_abnormal);
                break;
        }

        helper.setText(R.id.tv_share_device_name, item.getProductName())
                .setText(R.id.tv_share_device_state, shareDeviceStatus);

        // Status -1 shows both buttons and hides the status text; every other status does the
        // reverse. Both branches set all three views because rows are reused.
        if (item.getStatus() == -1) {
            helper.setVisible(R.id.btn_share_device_state, true);
            helper.setVisible(R.id.btn_share_state_one, true);
            helper.setVisible(R.id.tv_share_device_state, false);
        } else {
            helper.setVisible(R.id.btn_share_device_state, false);
            helper.setVisible(R.id.btn_share_state_one, false);
            helper.setVisible(R.id.tv_share_device_state, true);
        }

        // Status 0 is green; other statuses get the layout's grey back, since rows are reused.
        if (item.getStatus() == 0) {
            helper.setTextColor(R.id.tv_share_device_state, mContext.getResources().getColor(R.color.color_1FC88B));
        } else {
            helper.setTextColor(R.id.tv_share_device_state, mContext.getResources().getColor(R.color.color_9B9B9B));
        }

    }
}
