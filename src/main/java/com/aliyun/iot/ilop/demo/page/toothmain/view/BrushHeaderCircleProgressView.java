/*
 * Draws the ring itself in onDraw, using paints and values inherited from CircleProgressView: the
 * full track first, then the arc, then the centred number.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.aliyun.iot.ilop.demo.view.CircleProgressView;

/**
 * The brush-head ring: CircleProgressView's track and arc, swept over the current step out of
 * the step maximum (days left out of 90), with the step number in the middle.
 */
public class BrushHeaderCircleProgressView extends CircleProgressView {
    public BrushHeaderCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Inset by half the stroke so the stroke's outer edge stays inside the view.
        RectF ring = new RectF(borderWidth / 2, borderWidth / 2,
                getMeasuredWidth() - borderWidth / 2, getMeasuredHeight() - borderWidth / 2);
        canvas.drawArc(ring, 0, 360, false, circlePaint);
        // Starts at 12 o'clock and sweeps clockwise, so 45 of 90 gives 180 degrees. A zero maximum
        // draws no arc instead of dividing by zero.
        canvas.drawArc(ring, -90, mStepMax > 0 ? currentProgress * 360f / mStepMax : 0, false, progressPaint);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Subtracting the average of top and bottom puts the middle of the glyphs on the view's
        // centre.
        canvas.drawText(String.valueOf(currentProgress), getMeasuredWidth() / 2f,
                getMeasuredHeight() / 2f - (fontMetrics.top + fontMetrics.bottom) / 2f, textPaint);
    }
}
