/*
 * Creates each bubble as a new coloured oval View, adds it to this frame, animates it upward, and
 * removes it when the animation ends.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Bubbles for the kids' pages: each addLove() lets one bubble rise from the bottom and fade out.
 */
public class BubbleView extends FrameLayout {

    private static final int[] COLORS = {0xAA7FD3F7, 0xAAFFB3C7, 0xAAFFE082, 0xAAA5D6A7};
    private final Random random = new Random();

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLove() {
        // 16 plus 0 to 23 gives 16 to 39 dp, multiplied by density to get pixels.
        int size = (int) ((16 + random.nextInt(24)) * getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(COLORS[random.nextInt(COLORS.length)]);
        final View bubble = new View(getContext());
        bubble.setBackground(circle);
        addView(bubble, new LayoutParams(size, size));
        // Math.max keeps the bound passed to nextInt positive when the view is narrower than the
        // bubble or not yet laid out.
        bubble.setX(random.nextInt(Math.max(1, getWidth() - size)));
        bubble.setY(getHeight() - size);
        // setY made translationY equal to height minus size, so animating it to 0 lifts the bubble
        // to the top over 3 s while it fades.
        bubble.animate().translationY(0).alpha(0).setDuration(3000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(bubble);
            }
        }).start();
    }
}
