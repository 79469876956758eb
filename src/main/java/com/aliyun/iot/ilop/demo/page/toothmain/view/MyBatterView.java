/*
 * Draws everything in onDraw from the current width and height: the body outline, a cap in the
 * right tenth, and a fill whose width follows pro. setPro clamps pro and triggers a redraw.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.demo.R;

/**
 * A small battery: an outline with a cap, filled from the left to the charge in percent; a charge
 * of 20 or less fills in red.
 */
public class MyBatterView extends View {

    private static final int LOW = 20;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int fullColor;
    /**
     * Starts at 0, so the view shows an empty red fill until setPro is called.
     */
    private int pro;

    public MyBatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(density);
        outlinePaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        fullColor = getResources().getColor(R.color.infly_main);
    }

    /** Sets the charge, 0 to 100. */
    public void setPro(int pro) {
        // Clamps rather than rejecting, so -5 becomes 0 and 130 becomes 100.
        this.pro = Math.max(0, Math.min(100, pro));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = outlinePaint.getStrokeWidth();
        float capWidth = getWidth() / 10f;
        float bodyRight = getWidth() - capWidth;
        rect.set(stroke / 2, stroke / 2, bodyRight - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRoundRect(rect, stroke * 2, stroke * 2, outlinePaint);
        // fillPaint is shared by the cap and the level, so its colour is set again before each
        // drawRect.
        fillPaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        rect.set(bodyRight, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f);
        canvas.drawRect(rect, fillPaint);
        fillPaint.setColor(pro <= LOW ? Color.RED : fullColor);
        float inset = stroke * 2;
        // With width 100 and density 2: stroke 2, cap 10, body right 90, inset 4. Then pro 50
        // fills from 4 to 4 + 82 × 0.5 = 45, and pro 100 reaches 86.
        rect.set(inset, inset, inset + (bodyRight - 2 * inset) * pro / 100f, getHeight() - inset);
        canvas.drawRect(rect, fillPaint);
    }
}
