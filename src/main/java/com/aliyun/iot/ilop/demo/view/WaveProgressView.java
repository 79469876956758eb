/*
 * Animates a fill level: setProgressNum keeps the target and runs an animator that moves the shown
 * value up from 0 and redraws at each step, and onDraw turns the shown value into a water line,
 * draws one or two sine waves clipped to the circle, then the number.
 */
package com.aliyun.iot.ilop.demo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled with water up to the progress (0 to 100) and showing that number. The water
 * rises to the value over the given time; a second, paler wave can be drawn behind the first.
 */
public class WaveProgressView extends View {
    private float progressNum;
    /**
     * The value currently drawn; it lags progressNum while the animation runs.
     */
    private float shownNum;
    private boolean drawSecondWave;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawSecondWave(boolean drawSecondWave) {
        this.drawSecondWave = drawSecondWave;
        invalidate();
    }

    /** Rises from 0 to progressNum over time milliseconds. */
    public void setProgressNum(float progressNum, int time) {
        // Every call starts again from 0, not from the value now shown.
        this.progressNum = progressNum;
        ValueAnimator animator = ValueAnimator.ofFloat(0, progressNum);
        animator.setDuration(time);
        animator.addUpdateListener(animation -> {
            shownNum = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getProgressNum() {
        return progressNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        float radius = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#E8F8F2"));
        canvas.drawCircle(radius, radius, radius, paint);
        // The water line as a y offset from the top: at size 200 with 30 shown it is 140; values
        // outside 0..100 are clamped only for the water.
        float level = size * (1 - Math.max(0, Math.min(100, shownNum)) / 100f);
        if (drawSecondWave) {
            paint.setColor(Color.parseColor("#801FC88B"));
            // A phase of pi puts this wave's crests under the front wave's troughs.
            drawWave(canvas, size, level, (float) Math.PI);
        }
        paint.setColor(Color.parseColor("#1FC88B"));
        drawWave(canvas, size, level, 0);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(size / 4f);
        canvas.drawText(String.valueOf((int) shownNum), radius, radius - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private void drawWave(Canvas canvas, int size, float level, float phase) {
        path.reset();
        path.moveTo(0, size);
        for (int x = 0; x <= size; x += 4) {
            // One full sine period spans the width, with an amplitude of size/30, sampled every
            // 4px.
            path.lineTo(x, level + (float) Math.sin(2 * Math.PI * x / size + phase) * size / 30f);
        }
        path.lineTo(size, size);
        path.close();
        canvas.save();
        Path circle = new Path();
        circle.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
        // Clipping keeps the wave's square bottom inside the circle; save and restore limit the
        // clip to this wave.
        canvas.clipPath(circle);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
