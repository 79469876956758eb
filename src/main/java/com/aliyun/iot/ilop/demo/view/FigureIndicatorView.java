/*
 * Draws a page counter for a banner: the banner reports the page count and the selected page
 * through the IIndicator calls, each of which redraws. Having only a Context constructor, it is
 * built in code, not inflated from a layout.
 */
package com.aliyun.iot.ilop.demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zhpan.bannerview.indicator.IIndicator;

/**
 * Banner indicator: a filled circle showing "n/size", n being the page shown, from 1.
 */
public class FigureIndicatorView extends View implements IIndicator {
    private int radius = 40;
    private int backgroundColor = Color.parseColor("#88000000");
    private int pageSize;
    private int currentPosition;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FigureIndicatorView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(30);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Overridden so the color only fills the drawn circle instead of becoming the view's
     * background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored: the view is always a square of twice the radius, 80px by
        // default.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // Position is zero-based, so page 0 of 5 reads 1/5; subtracting half of descent plus
        // ascent centers the text vertically on the circle.
        canvas.drawText((currentPosition + 1) + "/" + pageSize, radius, radius - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
