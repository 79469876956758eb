/*
 * Animates itself: each onDraw places the rings from the time since construction and then
 * schedules the next frame, so the animation keeps running while the view is drawn.
 */
package com.aliyun.iot.ilop.demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.demo.R;

/**
 * The search animation: rings spread out from a circle in the middle and fade, one after another,
 * for as long as the view is drawn.
 */
public class SpreadView extends View {

    private static final int RINGS = 3;
    private static final long PERIOD_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long startTime = SystemClock.uptimeMillis();

    public SpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.infly_main));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float outer = Math.min(centerX, centerY);
        float inner = outer / 3;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < RINGS; i++) {
            // Rings are offset by a third of the period; at 500ms elapsed their fractions are 1/6,
            // 1/2 and 5/6, so each grows from the inner circle to the edge and fades as it goes.
            float fraction = ((elapsed + i * PERIOD_MS / RINGS) % PERIOD_MS) / (float) PERIOD_MS;
            paint.setAlpha((int) (120 * (1 - fraction)));
            canvas.drawCircle(centerX, centerY, inner + (outer - inner) * fraction, paint);
        }
        // The paint is shared, so the ring alpha must be reset before the opaque center is drawn.
        paint.setAlpha(255);
        canvas.drawCircle(centerX, centerY, inner, paint);
        postInvalidateOnAnimation();
    }
}
