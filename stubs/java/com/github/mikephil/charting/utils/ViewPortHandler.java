// Stand-in for MPAndroidChart's ViewPortHandler (not served): the rectangle the bars are drawn in,
// set by the chart before each draw.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
