/*
 * The indicator passes a selection fraction to onSelectedFraction, which sets both colour and
 * scale from it. The constructor fixes centring, single line and 10 dp side padding.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A page title of the home tab's indicator: grows from three quarters to full size, and turns from
 * the normal to the selected colour, as its page comes into view.
 */
public class ScaleTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private static final float MIN_SCALE = 0.75f;
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    /**
     * Both stay 0 until their setters run, so colours should be set before the first fraction
     * arrives.
     */
    private int normalColor;
    private int selectedColor;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelectedFraction(float fraction) {
        // ArgbEvaluator blends each channel: fraction 0 gives the normal colour and 1 the selected
        // one.
        setTextColor((Integer) EVALUATOR.evaluate(fraction, normalColor, selectedColor));
        // 0 gives 0.75, 0.5 gives 0.875 and 1 gives full size.
        float scale = MIN_SCALE + (1 - MIN_SCALE) * fraction;
        setScaleX(scale);
        setScaleY(scale);
    }
}
