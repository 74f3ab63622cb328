/*
 * Draws a colored, semi-transparent overlay with a transparent circular hole. It does this by
 * compositing a full-size mask bitmap over a white circle bitmap on an offscreen layer. The
 * constructor reads the hole and mask attributes and sizes the view to the display. onDraw
 * rebuilds both bitmaps at that size on every pass and then composites them.
 */
package com.stone.destiny.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import tang.hlcc.chuchu.R;

import app.support.ViewUtils;

public class MaskPierceView extends View {

    private static final String TAG = "MaskPierceView";

    // 遮罩层转化的图片
    private Bitmap rectBitmap;
    // 挖空镂空圆转化的图片
    private Bitmap circleBitmap;
    // 镂空中心点坐标
    private int pierceX;
    private int pierceY;
    // 镂空半径
    private int pierceRadius;

    // 整个View宽
    private int viewWidth;
    // 整个View高
    private int viewHeight;

    // 背景颜色
    private int maskColor;
    // 透明度
    private int maskAlpha;

    public MaskPierceView(Context context) {
        this(context, null);
    }


    public MaskPierceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public MaskPierceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskPierceView, defStyleAttr, 0);
        // The hole defaults to a 10dp radius. The two offset attributes give the top-left corner
        // of the circle's bounding square, so the radius is added to get the center.
        this.pierceRadius = a.getDimensionPixelSize(4, ViewUtils.dp2px(context, 10));
        this.pierceX = pierceRadius + a.getDimensionPixelSize(2, 0);
        this.pierceY = pierceRadius + a.getDimensionPixelSize(3, 0);
        this.maskColor = a.getColor(1, Color.BLACK);
        // The alpha is applied to the mask on a 0 to 255 scale; the default of 0 leaves the mask
        // invisible.
        this.maskAlpha = a.getInt(0, 0);
        a.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // viewWidth is still 0 at this point, so both sizes come from the display metrics in
        // pixels, and the bitmaps cover the whole screen.
        if (viewWidth == 0) {
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            viewWidth = outMetrics.widthPixels;
            viewHeight = outMetrics.heightPixels;
        }
    }


    /**
     * Takes the circle center directly, not the offset form the attributes use. It only stores the
     * values, so the change appears on the next draw and the caller must invalidate.
     */
    public void setPierceCircle(int pierceX, int pierceY, int pierceRadius) {
        this.pierceX = pierceX;
        this.pierceY = pierceY;
        this.pierceRadius = pierceRadius;
    }

    // 创建一个长x宽为 bitmap作为目标图
    private Bitmap createCircleBitmap() {
        // 创建一个空的bitmap，在这个bitmap上绘制原图像画布
        Bitmap circleBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        // 为bitmap创建一个canvas，供原图像绘制
        Canvas circleCanvas = new Canvas(circleBitmap);
        //画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画圆
        paint.setColor(Color.WHITE);
        // Only the circle's pixels are opaque; the rest of the bitmap stays transparent, which the
        // SRC_OUT step depends on.
        circleCanvas.drawCircle(pierceX, pierceY, pierceRadius, paint);
        return circleBitmap;
    }

    // 创建一个长x宽为 bitmap作为目标图
    private Bitmap createRectBitmap() {
        Bitmap rectBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        // 为bitmap创建一个canvas，供原图像绘制
        Canvas rectCanvas = new Canvas(rectBitmap);
        //画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 设置颜色
        paint.setColor(maskColor);
        // 设置 背景顶点和尺寸
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        // 传递给canvas绘制
        rectCanvas.drawRect(rectF, paint);

        return rectBitmap;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The white circle is drawn into a fresh layer, and then the mask is drawn with SRC_OUT.
        // That mode keeps source pixels only where the destination is transparent, so the mask
        // covers everything except the circle and the circle itself is cleared. The paint's
        // maskAlpha sets how strongly the mask shows.
        rectBitmap = createRectBitmap();
        circleBitmap = createCircleBitmap();

        // 画笔
        Paint paint = new Paint();
        // 不使用位图过滤
        paint.setFilterBitmap(false);

        // 新建一个底部的图层入栈;
        canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        // 将圆形mask绘制到新建的一层缓冲区中
        canvas.drawBitmap(circleBitmap, 0, 0, paint);

        //设置混合模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // 设置透明
        paint.setAlpha(maskAlpha);
        //将遮罩层绘制到圆形以外的区域
        canvas.drawBitmap(rectBitmap, 0, 0, paint);

        //设置混合模式为null
        paint.setXfermode(null);

        // 新建一个顶部图层入栈
        canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setAlpha(0xFF);
        // The first restore discards the second layer, which nothing was drawn into. The second
        // restore composites the masked layer onto the view's canvas.
        canvas.restore();
        canvas.restore();
    }
}
