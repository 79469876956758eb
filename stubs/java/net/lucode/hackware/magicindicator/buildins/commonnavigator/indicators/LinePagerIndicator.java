// Stand-in for MagicIndicator's LinePagerIndicator (not served): a rounded line under the current
// title, as wide as the title or, in MODE_EXACTLY, of a fixed width centred under it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private final float lineHeight;
    private final float lineWidth;
    private int mode;
    private float yOffset;
    private float left;
    private float right;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
        lineWidth = UIUtil.dip2px(context, 16);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    /**
     * Only the first colour is used; the library blends between the colours while scrolling.
     */
    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPositionChanged(float left, float right) {
        this.left = left;
        this.right = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Other modes all span the whole title; the library's wrap-content mode spans only its
        // text.
        float width = mode == MODE_EXACTLY ? lineWidth : right - left;
        float centre = (left + right) / 2;
        float bottom = getHeight() - yOffset;
        line.set(centre - width / 2, bottom - lineHeight, centre + width / 2, bottom);
        canvas.drawRoundRect(line, lineHeight / 2, lineHeight / 2, paint);
    }
}
