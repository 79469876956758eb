// Stand-in for MPAndroidChart's BarChart (not served; a chart renderer is not rebuilt): a plain view
// that keeps its data and its axis, legend and description settings, draws the bars through its
// renderer and the x labels through the x axis' formatter, shows a part of the x range when zoomed
// (dragging moves it), and tells its listener which bar a tap hits.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {

    protected BarChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint();
    /** Extra space around the content, in dp: left, top, right, bottom. */
    private final RectF mExtraOffsets = new RectF();
    private final GestureDetector mGestures;
    private BarData mData;
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mDrawBorders;
    private boolean mScaleEnabled = true;
    /** How many times the whole x range is wider than the content. */
    private float mScaleX = 1f;
    /** The x value wanted at the content's left edge; kept within the data's range when used. */
    private float mViewX = -Float.MAX_VALUE;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                select(valueForPixelX(e.getX()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mViewX = lowestVisibleX() + distanceX / mViewPortHandler.getContentRect().width() * visibleRange();
                invalidate();
                return true;
            }
        });
        init();
    }

    protected void init() {
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets.set(left, top, right, bottom);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Zooms by the given factors; only the x factor counts here. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // The pivot x, y is ignored as well: the left visible x stays put and is then clamped,
        // whereas MPAndroidChart zooms about that pixel point.
        mScaleX = Math.max(1f, mScaleX * scaleX);
        invalidate();
    }

    /** Puts the given x value at the left edge of the content, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    /** The bar of the entry, in pixels. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = mData.getBarWidth() / 2;
        // The base is the left axis minimum here. MPAndroidChart measures from zero, so a negative
        // entry extends below the zero line there.
        outputRect.set(pixelForX(e.getX() - half), pixelForY(e.getY()), pixelForX(e.getX() + half), pixelForY(mAxisLeft.getAxisMinimum()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        mLabelPaint.setTextSize(mXAxis.getTextSize() * density);
        mLabelPaint.setColor(mXAxis.getTextColor());
        float labelSpace = mXAxis.isEnabled() ? mLabelPaint.getTextSize() + mXAxis.getYOffset() * density : 0;
        boolean labelsAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF content = mViewPortHandler.getContentRect();
        content.set(mExtraOffsets.left * density, mExtraOffsets.top * density + (labelsAtBottom ? 0 : labelSpace),
                getWidth() - mExtraOffsets.right * density, getHeight() - mExtraOffsets.bottom * density - (labelsAtBottom ? labelSpace : 0));
        // No legend, description, grid lines or y axis labels are drawn here, though
        // MPAndroidChart draws all of them by default.
        mRenderer.drawData(canvas);
        if (mXAxis.isEnabled()) {
            float y = labelsAtBottom ? getHeight() - mExtraOffsets.bottom * density - mLabelPaint.descent() : content.top - mXAxis.getYOffset() * density;
            // A label goes at every whole x in view, however crowded. MPAndroidChart spaces labels
            // by label count and granularity.
            for (int x = (int) Math.ceil(lowestVisibleX()); x <= lowestVisibleX() + visibleRange(); x++) {
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x), pixelForX(x), y, mLabelPaint);
            }
        }
        if (mDrawBorders) {
            canvas.drawRect(content, mBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps and drags are handled here; MPAndroidChart also has pinch and double-tap zoom
        // and a fling after a drag.
        return mData != null && mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private float minX() {
        // Both ends get a fixed 0.5 of padding here. MPAndroidChart pads by half the bar width,
        // and only when bars are set to fit.
        return mData.getXMin() - 0.5f;
    }

    private float visibleRange() {
        return (mData.getXMax() + 0.5f - minX()) / mScaleX;
    }

    private float lowestVisibleX() {
        return Math.max(minX(), Math.min(mViewX, mData.getXMax() + 0.5f - visibleRange()));
    }

    private float pixelForX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - lowestVisibleX()) / visibleRange() * content.width();
    }

    private float valueForPixelX(float pixel) {
        RectF content = mViewPortHandler.getContentRect();
        return lowestVisibleX() + (pixel - content.left) / content.width() * visibleRange();
    }

    private float pixelForY(float y) {
        RectF content = mViewPortHandler.getContentRect();
        float min = mAxisLeft.getAxisMinimum();
        // The tallest bar then reaches the content's top, whereas MPAndroidChart leaves the axis'
        // top space (10% by default) above it.
        float max = Float.isNaN(mAxisLeft.getAxisMaximum()) ? mData.getYMax() : mAxisLeft.getAxisMaximum();
        return content.bottom - (y - min) / Math.max(max - min, 1f) * content.height();
    }

    /** Tells the listener about the bar at x; where bars overlap, the one drawn last wins. */
    private void select(float x) {
        if (mSelectionListener == null) {
            return;
        }
        BarEntry hit = null;
        int hitSet = 0;
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            IBarDataSet set = mData.getDataSets().get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                // A tap between bars selects nothing here, whereas MPAndroidChart takes the
                // nearest bar within its highlight distance.
                if (Math.abs(set.getEntryForIndex(j).getX() - x) <= mData.getBarWidth() / 2) {
                    hit = set.getEntryForIndex(j);
                    hitSet = i;
                }
            }
        }
        // A second tap on the same bar reports it again and no highlight is drawn; MPAndroidChart
        // draws the highlight and treats that tap as deselection.
        if (hit != null) {
            mSelectionListener.onValueSelected(hit, new Highlight(hit.getX(), hit.getY(), hitSet));
        } else {
            mSelectionListener.onNothingSelected();
        }
    }
}
