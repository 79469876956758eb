/*
 * Draws each bar as a path instead of a plain rectangle. drawBar reuses one Path, rebuilds it from
 * the bar's rectangle and fills it with the given paint. The radius array lists x and y radii for
 * top-left, top-right, bottom-right and bottom-left, so only the top two corners curve.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * 圆顶柱状图渲染器: draws each bar with its two top corners rounded (radius half the bar width,
 * at most the bar height) and its foot square on the axis.
 */
public class SuddleBarChartRenderer extends BarChartRenderer {

    /**
     * One path is reused for every bar, and drawBar resets it before each use so no earlier bar's
     * shape remains.
     */
    private final Path mBarPath = new Path();

    public SuddleBarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        // Example: a bar 20 px wide and 50 px tall gets radius 10, a full round cap; a bar 20 wide
        // and 4 tall gets 4, so the curve stays within the bar.
        float radius = Math.min(bar.width() / 2, bar.height());
        mBarPath.reset();
        mBarPath.addRoundRect(bar, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
        c.drawPath(mBarPath, paint);
    }
}
