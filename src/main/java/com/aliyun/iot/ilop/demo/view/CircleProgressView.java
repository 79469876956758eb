/*
 * Draws a circular progress ring with a centered percentage number, a small unit string beside it
 * and a line of tip text below, and turns a tap on that tip text into a listener callback. The
 * constructor reads styled attributes and builds the paints. Each onDraw pass paints from the
 * current fields and rebuilds touchArea around the tip text. onTouchEvent tests ACTION_UP against
 * the area from the latest draw, so at least one draw must run before a touch is tested. The
 * setters change fields and call invalidate so the next draw shows the change.
 */
package com.aliyun.iot.ilop.demo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.aliyun.iot.demo.R;

public class CircleProgressView extends View {

    public int defaultCircleColor = Color.parseColor("#03DAC5");
    public int progressColor = Color.parseColor("#FFA07A");    //顶色
    public int borderWidth = 12;                        //圆弧宽度
    public int currentProgress = 0; //当前进度
    public int defaultTextSize = 24;
    public int defaultTextColor = Color.parseColor("#333333");
    public String defaultCustomSweepText = "今天还没有刷牙哦！";//自定义文字
    public int mStepMax = 0;
    public Paint progressPaint;
    public Paint circlePaint;
    public Paint textPaint;
    public Paint smallPaint;
    public Context mContext;

    /**
     * Replaced on every onDraw with the tip text's bounds in view pixels; onTouchEvent reads it
     * for hit-testing.
     */
    public TouchArea touchArea;
    public static int Sp2Px(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
    /**
     * Rounds by adding 0.5 before truncating: 24 sp at scaledDensity 2.0 gives 48.5, which becomes
     * 48.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
    public Paint tipPaint;


    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // The numbers are positions in the DWStepView styleable array; any attribute that is
        // absent keeps the field's initializer as its value.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DWStepView);
        defaultCircleColor = a.getColor(9, defaultCircleColor);
        borderWidth = a.getInteger(0, borderWidth);
        progressColor = a.getInteger(6, progressColor);
        currentProgress = a.getInteger(8, currentProgress);
        // The attribute comes in pixels already; only the default is in sp.
        defaultTextSize = a.getDimensionPixelSize(5, sp2px(mContext, defaultTextSize));
        // 未设置该属性时保留默认文字
        String customText = a.getString(3);
        if (customText != null)
            defaultCustomSweepText = customText;
        a.recycle();

        // Both ring paints stroke with the same borderWidth, so the progress arc lies exactly over
        // the background circle; the round cap rounds the arc's two ends.
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(defaultCircleColor);
        circlePaint.setStrokeWidth(borderWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setAntiAlias(true);

        smallPaint = new Paint();
        smallPaint.setColor(Color.GRAY);
        smallPaint.setAntiAlias(true);
        smallPaint.setTextSize(Sp2Px(mContext, 14));

        textPaint = new Paint();
        textPaint.setColor(defaultTextColor);
        textPaint.setTextSize(defaultTextSize);

        tipPaint = new Paint();
        tipPaint.setColor(Color.GRAY);
        tipPaint.setTextSize(Sp2Px(mContext, 12));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both arcs use a rect inset by half the stroke, because a stroke is centered on its path:
        // with borderWidth 12 the inset is 6, so the ring touches the view edge without being
        // clipped. The progress arc starts at -90 (top) and sweeps clockwise by currentProgress *
        // 360 / 100 in integer math, so 25 gives 90 degrees and 33 gives 118.
        super.onDraw(canvas);

        //画外圆
        canvas.drawArc(new RectF(
                        borderWidth / 2,
                        borderWidth / 2,
                        getMeasuredWidth() - borderWidth / 2,
                        getMeasuredHeight() - borderWidth / 2),
                0,
                360,
                false,
                circlePaint);

        //画当前进度圆
        canvas.drawArc(new RectF(
                        borderWidth / 2,
                        borderWidth / 2,
                        getMeasuredWidth() - borderWidth / 2,
                        getMeasuredHeight() - borderWidth / 2),

                -90,//startAngle
                currentProgress * 360 / 100,//sweepAngle
                false,
                progressPaint);

        //画进度百分比
        Rect bounds = new Rect();
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        String str = "" + currentProgress;
        // Zero is shown as "00", which also makes it as wide as a two-digit value.
        if(currentProgress == 0)
            str = "00";
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        int textWidth = bounds.width() + getPaddingLeft() + getPaddingRight();
        // Vertically centers the number: fontMetrics.top is negative and bottom positive, so
        // subtracting their average moves the baseline down until the glyphs' middle sits on the
        // view's middle.
        int baseline = (getMeasuredHeight() / 2
                - (fontMetrics.top + fontMetrics.bottom) / 2);

        // Centered horizontally, then moved 15 px left to leave room for the unit string, which
        // starts just right of the number.
        canvas.drawText(str,
                (getMeasuredWidth() / 2 - textWidth / 2) - 15, baseline,
                textPaint);

        //画进度后的文字
        int textHeight = bounds.height() + getPaddingBottom() + getPaddingTop();
        // The unit string's baseline is half a text height below center, which lines it up with
        // the bottom of the number.
        canvas.drawText(mContext.getString(R.string.point),
                (getMeasuredWidth() / 2 + textWidth / 2) - 5,
                getMeasuredHeight() / 2 + textHeight / 2,
                smallPaint);

        //画tiptext
        Rect tipBound = new Rect();
        tipPaint.getTextBounds(defaultCustomSweepText, 0, defaultCustomSweepText.length(), tipBound);
        int tipWidth = tipBound.width() + getPaddingLeft() + getPaddingRight();
        // The tip text is centered horizontally with its baseline 1.5 number heights below the
        // view's center.
        canvas.drawText(defaultCustomSweepText,
                getMeasuredWidth() / 2 - tipWidth / 2,
                getMeasuredHeight()/2 + (int)(1.5 * textHeight),
                tipPaint);
        Paint.FontMetricsInt tiptextBound = tipPaint.getFontMetricsInt();

        //设定文本框
        touchArea = new TouchArea();
        // Turns the tip baseline into a box using the tip paint's font metrics, where top is
        // negative: baseline 200, top -12, bottom 3 gives T 188 and B 203. The left and right
        // edges match the x range the tip text was drawn at.
        touchArea.setB( getMeasuredHeight() / 2 + (int)(1.5 * textHeight) + tiptextBound.bottom);
        touchArea.setL( getMeasuredWidth() / 2 - tipWidth / 2 );
        touchArea.setR(getMeasuredWidth() / 2 - tipWidth / 2 + tipWidth);
        touchArea.setT(getMeasuredHeight() / 2 + (int)(1.5 * textHeight) + tiptextBound.top);

    }

    @Override
    public void onMeasure(int width, int height) {
        int widthSpecMode = MeasureSpec.getMode(width);
        int heightSpecMode = MeasureSpec.getMode(height);

        int widthSpecSize = MeasureSpec.getSize(width);
        int heightSpecSize = MeasureSpec.getSize(height);

        // A wrap_content size (AT_MOST) becomes a fixed 300 px; EXACTLY and UNSPECIFIED use the
        // spec size as given.
        setMeasuredDimension(widthSpecMode == MeasureSpec.AT_MOST ? 300 : widthSpecSize,
                heightSpecMode == MeasureSpec.AT_MOST ? 300 : heightSpecSize);
    }


    public class TouchArea{
        public int left;
        public int top;
        public int right;
        public int bottom;

        public int getB() {
            return bottom;
        }

        public int getL() {
            return left;
        }

        public int getR() {
            return right;
        }

        public int getT() {
            return top;
        }

        public void setB(int bottom) {
            this.bottom = bottom;
        }

        public void setL(int left) {
            this.left = left;
        }

        public void setR(int right) {
            this.right = right;
        }

        public void setT(int top) {
            this.top = top;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below consumes ACTION_DOWN, which is required for the later ACTION_UP to
        // reach this view; only the release counts as a click.
        if(event.getAction() == MotionEvent.ACTION_UP){
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The comparisons are strict, so a release exactly on an edge of the area is not a
            // click.
            if(x < touchArea.getR() && touchArea.getL() < x && y < touchArea.getB() && touchArea.getT() < y){
                Log.d("111", "click ");
                if (onClickListener != null)
                    onClickListener.onclick();
            }
        }
        return true;
    }

    public interface OnClickLIsten{
        void onclick();
    }

    public OnClickLIsten onClickListener;
    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setListen(OnClickLIsten onListener){
        onClickListener = onListener;
    }

    public synchronized void setStepMax(int max) {
        this.mStepMax = max;
    }

    /**
     * onDraw treats the value as a percentage, so 50 draws half the ring.
     */
    public synchronized void setCurrentStep(int currentSteps) {
        this.currentProgress = currentSteps;
        invalidate();
    }

    /**
     * Must not be null, because onDraw calls length() on it; the touch area follows the new text
     * only after the redraw.
     */
    public synchronized void setCurrentTipText(String str){
        defaultCustomSweepText = str;
        invalidate();
    }
}
