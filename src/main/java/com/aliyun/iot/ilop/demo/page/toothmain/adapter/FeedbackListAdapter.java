/*
 * Shows each feedback thread with its latest message, its topic and its creation day as
 * yyyy-MM-dd.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.FeedbackList;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 我的->反馈列表
 */

public class FeedbackListAdapter extends BaseQuickAdapter<FeedbackList.DataBean, BaseViewHolder> {
    public FeedbackListAdapter(int layoutResId, @Nullable List<FeedbackList.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackList.DataBean item) {

        // gmtCreate is divided by 1000 before formatting, so integer division drops the remainder:
        // 1234567 becomes "1234", which DatesUtil formats as a date.
        String gmtCreate = DatesUtil.timeStamp2Date(String.valueOf(item.getGmtCreate()/1000)  , "yyyy-MM-dd");
        helper.setText(R.id.tv_feedback_content, item.getLastFeedback())
                .setText(R.id.tv_feedback_date, gmtCreate)
                .setText(R.id.tv_feedback_topic, item.getTopic());
    }
}
