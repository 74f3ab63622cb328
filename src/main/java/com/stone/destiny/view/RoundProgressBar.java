/*
 * Draws a ring of fixed radius with a progress arc on top of it. Size, colors, stroke width,
 * maximum and starting progress come from XML attributes. The paints are set up once in the
 * constructor, and the arc's bounding square is computed lazily on the first draw. setProgress
 * only stores the value and requests a redraw.
 */
package com.stone.destiny.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tang.hlcc.chuchu.R;

public class RoundProgressBar extends View {

    private int max;           // 最大进度
    private int progress;     // 当前进度
    private int backgroundColor; // 背景颜色
    private int progressColor;   // 所前进度的颜色
    private float strokeWidth;       // 圆环宽度
    private int radius;       // 半径

    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF arcBounds; // 进度圆弧的外接矩形


    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by styleable index. The defaults are a maximum of 100, a 30dp
        // radius, a 3dp stroke, red for both colors and a progress of 30.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        max = a.getInt(4, 100);
        radius = (int) a.getDimension(5, dpToPx(30));
        backgroundColor = a.getColor(2, 0XFFFF0000);
        progressColor = a.getColor(1, 0XFFFF0000);
        strokeWidth = (int) a.getDimension(3, dpToPx(3));
        progress = a.getInt(0, 30);

        a.recycle();

        initPaints();
    }


    private float dpToPx(int dpVal) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }


    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }


    private void initArcBounds() {
        int width = getWidth();
        int height = getHeight();
        // The bounds are computed only on the first draw, so later size changes do not move them.
        // The square has side 2 * radius and is centered in the view; radius 60 in a 200x140 view
        // gives left 40, top 10, right 160 and bottom 130.
        if (null == arcBounds) {
            arcBounds = new RectF();
            final int left = (width - getContentWidth()) / 2;
            final int top = (height - getContentHeight()) / 2;
            final int right = left + getContentWidth();
            final int bottom = top + getContentHeight();
            // Rect is internal integer math. RectF can handle floating point.
            arcBounds.set(left, top, right, bottom);
        }
    }


    private int getContentHeight() {
        return radius * 2;
    }


    private int getContentWidth() {
        return radius * 2;
    }


    public int getProgress() {
        return progress;
    }


    /**
     * The value is not limited to 0..max; onDraw turns it into a sweep angle on the next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        initArcBounds();
        int width = getWidth();
        int height = getHeight();
        // The float cast avoids integer division. Progress 30 of 100 gives -108 degrees, and the
        // negative sweep draws the arc counterclockwise from the top at -90 degrees.
        final float progressAngle = (float) progress / max * -360f;
        //绘制背景
        canvas.drawCircle(width / 2, height / 2, radius, backgroundPaint);
        //绘制进度圆弧
        canvas.drawArc(arcBounds, -90f, progressAngle, false, progressPaint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each axis takes the spec size when it is exact. Otherwise it asks for the ring diameter
        // plus padding, capped by an AT_MOST limit; radius 60 with 10px padding on each side asks
        // for 140, and AT_MOST 100 yields 100.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int result;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = getContentWidth() + getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, size);
            }
        }
        // The spec variables are reused here to hold final pixel sizes, not measure specs.
        widthMeasureSpec = result;

        mode = MeasureSpec.getMode(heightMeasureSpec);
        size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = getContentHeight() + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, size);
            }
        }
        heightMeasureSpec = result;

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
