// Stand-in for MPAndroidChart's BarChartRenderer (not served): draws each data set's bars as plain
// rectangles in its colour, clipped to the chart's content rectangle.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChartRenderer {

    protected final BarChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public void drawData(Canvas c) {
        List<IBarDataSet> sets = mChart.getData().getDataSets();
        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(c, sets.get(i), i);
        }
        c.restore();
    }

    /**
     * Ignores the animator's phase, so bars show at full height at once, and draws no shadows,
     * borders or highlights, unlike MPAndroidChart.
     */
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        mRenderPaint.setColor(dataSet.getColor());
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            mChart.getBarBounds(dataSet.getEntryForIndex(i), mBarRect);
            drawBar(c, mBarRect, mRenderPaint);
        }
    }

    /** Draws one bar, given in pixels. */
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        c.drawRect(bar, paint);
    }
}
