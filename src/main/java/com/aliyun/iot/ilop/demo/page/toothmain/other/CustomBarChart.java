/*
 * Makes a BarChart draw its bars through SuddleBarChartRenderer: all three constructors defer to
 * BarChart, and init swaps the renderer in after the base setup.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

/**
 * 使用自定义渲染器的柱状图
 */
public class CustomBarChart extends BarChart {
    public CustomBarChart(Context context) { super(context); }

    public CustomBarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public CustomBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void init() {
        super.init();
        // Assigned after super.init so it replaces the renderer the base chart created there.
        mRenderer = new SuddleBarChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
