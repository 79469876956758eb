/*
 * Draws a battery in code: setPower clamps the level and asks for a redraw, and onDraw scales the
 * outline, cap and fill to the view's current size.
 */
package com.aliyun.iot.ilop.demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the power level (0 to 100): green, or red at 20 and below.
 */
public class BatteryView extends View {
    private int power;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        // Clamped to 0..100, so 150 shows as 100 and -5 as 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public int getPower() {
        return power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes follow the view: at 120x50px the stroke is 5, the cap 10 wide, the body ends
        // at 110 and the fill area starts 7.5 in and is 95 wide, so power 50 fills to x = 55.
        float stroke = getHeight() / 10f;
        float capWidth = getWidth() / 12f;
        float bodyRight = getWidth() - capWidth;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(stroke / 2, stroke / 2, bodyRight - stroke / 2, getHeight() - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyRight, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, paint);
        // Twenty itself is drawn red; 21 and up use the other color.
        paint.setColor(power <= 20 ? Color.RED : Color.parseColor("#1FC88B"));
        float inner = stroke * 1.5f;
        float fullWidth = bodyRight - 2 * inner;
        canvas.drawRect(new RectF(inner, inner, inner + fullWidth * power / 100f, getHeight() - inner), paint);
    }
}
