/*
 * Shows feedback replies, writing each reply's content into two text views and using the reply
 * type to choose which one is visible, alongside an official-reply label.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.support.annotation.Nullable;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.FeedbackReply;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FeedbackReplyAdapter extends BaseQuickAdapter<FeedbackReply, BaseViewHolder> {

    public FeedbackReplyAdapter(int layoutResId, @Nullable List<FeedbackReply> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackReply item) {
        // Both views get the content on every bind, so whichever one the type makes visible
        // already holds the text.
        helper.setText(R.id.tv_feedback_reply_content, item.getContent())
               .setText(R.id.tv_feedback_reply_g,item.getContent());

        // Type 2 is an official reply; every row sets all three, since rows are reused.
        boolean official = item.getType()==2;
        helper.setVisible(R.id.tv_feedback_reply_content,!official);
        helper.setVisible(R.id.tv_feedback_reply_g,official);
        helper.setVisible(R.id.tv_gf_reply,official);

    }
}
