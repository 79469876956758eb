/*
 * Underlines the trailing part of a two-part message. After the normal text is drawn, the view
 * wraps the first string alone and the two strings joined to the canvas width at 16sp. It then
 * rules each row the second string occupies.
 */
package com.aliyun.iot.ilop.startpage.list.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.aliyun.iot.demo.R;

public class LineTextView extends AppCompatTextView {
    public TextPaint tp = new TextPaint();
    public Paint paint = new Paint();

    public LineTextView(Context context){
        super(context);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int sp2px(Context ctx, float f) {
        return (int) (f * getScale(ctx) + 0.5f);
    }

    public static float getScale(Context ctx) {
        return findScale(ctx.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Rounds density up to the next of 1, 1.5, 2 or 3, and values above 3 pass through unchanged.
     * For example, 2.625 becomes 3, so sp2px(ctx, 16) gives (int)(48 + 0.5) = 48.
     */
    public static float findScale(float density) {
        float scale = density;
        if (density <= 1.0f) {
            scale = 1.0f;
        } else if (density <= 1.5) {
            scale = 1.5f;
        } else if (density <= 2.0f) {
            scale = 2.0f;
        } else if (density <= 3.0f) {
            scale = 3.0f;
        }
        return scale;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        tp.setColor(getTextColors().getDefaultColor());
        tp.setStyle(Paint.Style.FILL);
        tp.setTextSize(sp2px(getContext(), 16));


        // Wrapping the first string alone gives its row count and the width of its last row, which
        // is where the underline begins.
        String first = getResources().getString(R.string.location_failed);
        StaticLayout layout= new StaticLayout(first,tp,canvas.getWidth(),Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,false);

        String all = getResources().getString(R.string.location_failed) + getResources().getString(R.string.location_failed_again);
        StaticLayout layout2= new StaticLayout(all,tp,canvas.getWidth(),Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,false);

        int firstRowNum = layout.getLineCount();
        int allRowNum = layout2.getLineCount();

        paint.setColor(getTextColors().getDefaultColor());
        paint.setStrokeWidth(3);

        // Runs from the first string's last row to the whole text's last row, drawing each rule at
        // the row's bottom edge.
        for(int rows = firstRowNum - 1; rows < allRowNum; rows ++){

            float startX = 0;
            // On the row both strings share, the rule starts where the first string ends rather
            // than at the left edge.
            if(rows == firstRowNum - 1)
                startX = layout.getLineWidth(firstRowNum - 1);

            // Row bottoms come from the view's own line height, not from the measuring layouts.
            canvas.drawLine(startX,getLineHeight()*(rows + 1) ,layout2.getLineWidth(rows),getLineHeight()*(rows + 1),paint);
        }

    }
}
