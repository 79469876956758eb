// Stand-in for SmartRefreshLayout's MaterialHeader (served only for AndroidX): the material
// spinner; with the wave shown it turns on a disc of the theme's accent colour, else on white.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.scwang.smart.refresh.layout.api.RefreshHeader;

public class MaterialHeader implements RefreshHeader {

    private final int accentColor;
    private boolean showBezierWave;

    public MaterialHeader(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accentColor = a.getColor(0, Color.LTGRAY);
        a.recycle();
    }

    public MaterialHeader setShowBezierWave(boolean show) {
        showBezierWave = show;
        return this;
    }

    @Override
    public int getBackgroundColor() {
        return showBezierWave ? accentColor : Color.WHITE;
    }
}
