/*
 * Gives every RecyclerView item a one-pixel bottom offset and no other spacing.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 意见反馈列表装饰类，设置RecyclerView分割线（底部1像素）
 */
public class FeedbackItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left, top and right stay zero; the bottom value of 1 is in pixels, not dp.
        outRect.set(0, 0, 0, 1);
    }
}
