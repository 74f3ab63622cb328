/*
 * Shows a vertical index bar of letters, by default # and A to Z, and reports which entry the
 * finger is over. The height left after padding is split evenly into one slot per entry, in
 * onSizeChanged or setData. onDraw centers each letter in its slot and highlights the selected
 * one, and onTouchEvent maps the touch y to a slot, updates the selection and notifies the
 * listeners. White is treated as the unset value for the selection circle and background colors,
 * so white turns both off.
 */
package com.stone.destiny.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import tang.hlcc.chuchu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideBarView extends View {

    /**
     * The default source is wrapped by Arrays.asList in initAttributes rather than copied.
     */
    private final String[] LETTERS = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private List<String> letters; //字母数据源
    private int viewWidth; //view的宽度
    private int viewHeight; //view的高度
    private int itemHeight; //每一个Item的高度
    private int selectTextColor; //字母选中色
    private int unSelectTextColor; //字母默认色
    private int backgroundColor; //view的背景色
    private int selectBgColor; //选中的背景色
    private float textSize; //字母默认字体大小
    private float selectBgRadius; //选中背景的圆半径
    private boolean autoRadius; //自动根据宽度计算选中背景的圆半径,默认为true
    private float cornerRadius; //圆角半径

    private Paint textPaint; //字母的画笔
    private Paint circlePaint; //选中背景画笔
    private Rect textBounds; //字母的边框

    /**
     * Starts at 0, so the first entry shows as selected before any touch.
     */
    private int selectedIndex; //选中的字母索引
    private OnSelectItemListener onSelectListener; //触摸字母的监听
    private OnReleaseListener releaseListener; //触摸字母抬起的监听

    private final int defaultSelectTextColor = Color.parseColor("#FFFFFF");//默认选中字体色
    private final int defaultUnSelectTextColor = Color.parseColor("#202020");//默认非选中字体色
    private final int defaultBgColor = Color.RED; //默认背景色
    private final float defaultTextSize = 14; //默认字体大小

    public SlideBarView(Context context) {
        this(context, null);
    }

    public SlideBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * 更新每一个item 的高度(已去掉padding的高度)
     */
    private void updateItemHeight() {
        // Uses integer division: a 540px tall view with no padding and 27 entries gives 20px
        // slots, and any remainder is left unused at the bottom. letters must be non-empty.
        itemHeight = (viewHeight - getPaddingTop() - getPaddingBottom()) / letters.size();
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideBarView, defStyleAttr, 0);
        // Attributes are read by styleable index. The text size defaults to 14sp converted to
        // whole pixels, the corner radius to 15px and the selection radius to 0.
        selectTextColor = a.getColor(5, defaultSelectTextColor);
        unSelectTextColor = a.getColor(6, defaultUnSelectTextColor);
        textSize = a.getDimensionPixelSize(7,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                        getResources().getDisplayMetrics()));

        selectBgColor = a.getColor(1, Color.WHITE);
        backgroundColor = a.getColor(0, Color.WHITE);
        cornerRadius = a.getDimension(3, 15);
        selectBgRadius = a.getDimension(2, 0);
        autoRadius = a.getBoolean(4, true);
        a.recycle();

        this.letters = Arrays.asList(LETTERS);
        textBounds = new Rect();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(unSelectTextColor);
        textPaint.setTextSize(textSize);

        // A white selection color counts as unset: the circle paint keeps its default color and
        // onDraw draws no circle.
        if (selectBgColor != Color.WHITE) circlePaint.setColor(selectBgColor);

        float[] corners = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius};//依次为四角的圆角半径
        RoundRectShape rectShap = new RoundRectShape(corners, null, null);

        // The rounded background is installed only for a non-white color and only when no
        // background is already set, so a background given in XML wins.
        if (backgroundColor != Color.WHITE) {
            ShapeDrawable drawable = new ShapeDrawable(rectShap);
            drawable.getPaint().setColor(backgroundColor);
            drawable.getPaint().setAntiAlias(true);
            drawable.getPaint().setStyle(Paint.Style.FILL);
            if (getBackground() == null) setBackground(drawable);
        }
    }

    /**
     * 根据字母选择item
     *
     * @param word 字母
     */
    public void selectItem(String word) {
        // An unknown letter leaves the selection unchanged. A match redraws only when it differs
        // from the current selection, and unlike a touch it does not call the select listener.
        for (int i = 0; i < letters.size(); i++) {
            if (letters.get(i).equals(word)) {
                if (selectedIndex != i) {
                    selectedIndex = i;
                    invalidate();
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingTop = getPaddingTop();
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
            int textWidth = textBounds.width();
            int textHeight = textBounds.height();
            //计算字母对应的坐标
            float letterX = viewWidth / 2f - (textWidth / 2f);
            float letterY = (itemHeight / 2f) + (textHeight / 2f) + itemHeight * i + paddingTop;
            if (selectedIndex == i) {
                //绘制选中的字母
                textPaint.setColor(selectTextColor);
                // The circle is centered on the slot and uses selectBgRadius, which onSizeChanged
                // sets to half the view width by default.
                if (selectBgColor != Color.WHITE)
                    canvas.drawCircle(viewWidth / 2f, paddingTop + itemHeight / 2f + itemHeight * i,
                            selectBgRadius, circlePaint);
            } else {
                //绘制非选中的字母
                textPaint.setColor(unSelectTextColor);
            }
            canvas.drawText(letter, letterX, letterY, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measureWidth, measureHeight;
        Rect bounds = new Rect();

        int maxTextWidth = 0;
        int maxTextHeight = 0;
        //确定最大宽度
        for (int i = 0; i < letters.size(); i++) {
            String letters = this.letters.get(i);
            textPaint.getTextBounds(letters, 0, letters.length(), bounds);
            maxTextWidth = Math.max(bounds.width(), maxTextWidth);
            maxTextHeight = Math.max(bounds.height(), maxTextHeight);
        }
        //确定最大高度
        measureHeight = maxTextHeight * (letters.size() + 10) + (getPaddingBottom() + getPaddingTop());
        // The requested height above allows for the entry count plus ten extra glyph heights, so
        // 27 entries with 14px glyphs ask for 14 * 37 = 518px plus padding. The width follows the
        // spec when it is exact; otherwise it is the widest glyph, with no padding added.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                measureWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                measureWidth = Math.min(maxTextWidth, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                measureWidth = maxTextWidth;
                break;
        }
        // An exact height is used as given, AT_MOST caps the requested height, and UNSPECIFIED
        // keeps it.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                measureHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                measureHeight = Math.min(measureHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // With autoRadius the selection circle spans the full view width.
        if (autoRadius) selectBgRadius = viewWidth / 2f;
        // The slot height is recomputed only when there are entries, which avoids dividing by
        // zero.
        if (letters != null && !letters.isEmpty()) updateItemHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                //根据y坐标点来计算正在点击的列表索引位置
                if (letters.isEmpty()) return true;
                // The slot is the touch y minus the top padding, divided by the slot height. y 65
                // with 20px slots gives slot 3, which is C in the default list. Touches above or
                // below the bar clamp to the first or last entry.
                int currentSelected = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                if (currentSelected < 0) currentSelected = 0;
                else if (currentSelected >= letters.size()) currentSelected = letters.size() - 1;
                //索引任意值改变,都刷新View
                if (selectedIndex != currentSelected) {
                    // The listener fires only when the slot changes, so a finger resting on one
                    // letter reports it once.
                    selectedIndex = currentSelected;
                    invalidate();
                    if (onSelectListener != null)
                        onSelectListener.onItemSelected(letters.get(selectedIndex));
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting the finger and a cancelled gesture both notify the release listener.
                if (releaseListener != null) releaseListener.onRelease();
                return true;
            default:
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 更新字母数据源,并重新布局
     *
     * @param data 字母数据
     */
    public void setData(List<String> data) {
        // The data is copied into a new list, so later changes to the caller's list are not seen.
        // The slot height is updated at once from the current height; before the first layout that
        // height is 0, and onSizeChanged recomputes it later.
        letters = new ArrayList<>();
        letters.addAll(data);
        requestLayout();
        if (!letters.isEmpty()) updateItemHeight();
    }

    /**
     * 设置触摸列表的监听
     */
    public void setOnSelectItemListener(OnSelectItemListener mOnSelectItemListener) {
        onSelectListener = mOnSelectItemListener;
    }

    /**
     * 设置抬起的监听
     */
    public void setOnReleaseListener(OnReleaseListener mOnReleaseListener) {
        releaseListener = mOnReleaseListener;
    }


    /**
     * 设置选中之后的字体色
     */
    public void setSelectTextColor(int mSelectTextColor) {
        // This setter and the unselected color setter only store the value without invalidating,
        // so the change shows on the next redraw.
        selectTextColor = mSelectTextColor;
    }

    /**
     * 设置未选中的字体色
     */
    public void setUnSelectTextColor(int mUnSelectTextColor) {
        unSelectTextColor = mUnSelectTextColor;
    }

    public void setSelectBgColor(int mSelectBgColor) {
        selectBgColor = mSelectBgColor;
        // The paint color is set even for white, but onDraw still skips the circle while the
        // selection color is white.
        circlePaint.setColor(mSelectBgColor);
    }

    /**
     * 选中字母监听接口
     */
    public interface OnSelectItemListener {
        /**
         * 选中字母的回调
         *
         * @param letter 字母
         */
        void onItemSelected(String letter);
    }

    /**
     * 释放监听接口
     */
    public interface OnReleaseListener {
        /**
         * 手指抬起的回调
         */
        void onRelease();
    }
}
