/*
 * Displays an image clipped to a circle or a rounded rectangle by painting it through a
 * BitmapShader instead of letting ImageView draw the drawable. Each image setter turns its input
 * into a Bitmap. setupShader then builds the shader, the border paint, the drawing rects and the
 * radii from the current view size, and updateShaderMatrix scales and centers the bitmap in
 * center-crop fashion. setupShader runs again on size, border-width and type changes, while onDraw
 * only paints the prepared shapes. Calls made before construction finishes are deferred through
 * pendingSetup and replayed by init.
 */
package com.stone.destiny.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import tang.hlcc.chuchu.R;

/**
 * 自定义ImageView，设置图片时同样要使用setImageBitmap或setImageResource等方法，模式type为圆与圆角，圆角默认10px
 */
public class CircleImageView extends AppCompatImageView {

	/**
	 * 圆与圆角
	 */
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	/**
	 * 默认类型
	 */
	private static final int TYPE_CIRCLE_DEFAULT = TYPE_CIRCLE;
	private static final int TYPE_ROUND_DEFAULT = TYPE_ROUND;

	/**
	 * 默认边框颜色
	 */
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	/**
	 * 圆角矩形的默认圆角半径, (px)
	 */
	private static final int DEFAULT_ROUND_RADIUS = 10;

	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
	private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

	/**
	 * 边框圆与图片圆的半径 (px).
	 */
	private float borderRadius;
	private float imageRadius;

	/**
	 * 图片的原始尺寸 (px).
	 */
	private int bitmapWidth, bitmapHeight;

	/**
	 * 图片的显示尺寸 (px).
	 */
	private int viewSize;

	/**
	 * 去掉边框后图片绘制区域的RectF
	 */
	private final RectF imageRect = new RectF();
	/**
	 * 图片设置框的RectF
	 */
	private final RectF viewRect = new RectF();

	/**
	 * 实际图片BitMap.
	 */
	private Bitmap bitmap;

	/**
	 * 图片着色器.
	 */
	private BitmapShader shader;
	/**
	 * 着色器变换矩阵，即矩阵变换后将实际图片(src rectF)与图片设置框(dest rectF)对齐
	 */
	private final Matrix shaderMatrix = new Matrix();

	/**
	 * Drawable画笔
	 */
	private final Paint bitmapPaint = new Paint();

	/**
	 * 边框画笔.
	 */
	private final Paint borderPaint = new Paint();

	/**
	 * 模式，圆||圆角
	 */
	private int type;

	/**
	 * 圆角矩形的圆角圆圆度x与y
	 */
	private int roundRadius;

	/**
	 * 边框宽度
	 */
	private int borderWidth;

	/**
	 * 边框色.
	 */
	private int borderColor;

	/**
	 * 是否初始化完毕.
	 */
	private boolean initialized;
	/**
	 * 是否有待执行的Shader设置.
	 */
	private boolean pendingSetup;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by styleable index. Missing values fall back to circle type, the
		// default corner radius, no border and a black border color.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

		type = a.getInt(7, TYPE_CIRCLE_DEFAULT);
		roundRadius = a.getDimensionPixelSize(6, DEFAULT_ROUND_RADIUS);
		borderWidth = a.getDimensionPixelSize(1, 0);
		borderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
		a.recycle();

		// init must run last: it marks the view initialized and replays any setupShader request
		// made while the superclass constructor was still running.
		init();
	}

	/**
	 * 将drawable转换为bitmap.
	 *
	 * @param drawable 待转换的图片.
	 * @return 转换后的bitmap.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned as is. Any other drawable is rendered into a
		// new ARGB_8888 bitmap.
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;
			// A ColorDrawable has no intrinsic size, so one pixel is enough; the clamping shader
			// and the scale stretch it over the whole shape.
			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(1, 1, DEFAULT_CONFIG);
			} else {
				// A drawable without an intrinsic size reports a non-positive width or height, and
				// createBitmap then throws IllegalArgumentException. That case and running out of
				// memory both return null.
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_CONFIG);
			}
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * 初始化BitmapShader.
	 */
	private void setupShader() {
		// Image setters can run inside the superclass constructor, before init sets initialized,
		// so the request is only remembered. pendingSetup and bitmap have no field initializers,
		// so the values set at that point survive until init replays the request.
		if (!initialized) {
			pendingSetup = true;
			return;
		}

		// With no bitmap, the previous shader and geometry stay in place.
		if (bitmap == null) {
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		// Geometry comes from the current size. Before the first layout getWidth() is 0, and
		// onSizeChanged calls this again once a real size is known.
		viewRect.set(0, 0, getWidth(), getHeight());

		imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);

		if (type == TYPE_CIRCLE) {
			// 以图片设置框较短的边为直径画圆
			borderRadius = (viewRect.width() - borderWidth) / 2f;
			// Example: a 100px view with a 4px border gives an imageRect width of 92, so
			// imageRadius is 46 and borderRadius is (100 - 4) / 2 = 48. The 4px stroke centered at
			// 48 spans radius 46 to 50, which is exactly the border ring.
			imageRadius = imageRect.width() / 2f;
		} else if (type == TYPE_ROUND) {
			// In rounded mode viewRect is shrunk by half a border width, so the stroke centered on
			// its edges stays inside the view; with a 4px border it runs from 2 to width - 2.
			viewRect.set(borderWidth / 2.0f, borderWidth / 2.0f, getWidth() - (borderWidth / 2.0f), getHeight() - (borderWidth / 2.0f));
		}

		updateShaderMatrix();// 加载着色器变换矩阵，使图片能够居中显示
		invalidate();
	}

	/**
	 * Scales the bitmap by the larger of the two axis ratios so that it covers the target, then
	 * shifts the overflowing axis by half its excess to center it. Circle mode uses the square
	 * side from onMeasure, and rounded mode uses the full view size.
	 */
	private void updateShaderMatrix() {
		float scale = 1;// 缩放比
		float dx = 0;// x轴方向位移量
		float dy = 0;// y轴方向位移量
		float scaleX = 1;// x轴方向缩放比
		float scaleY = 1;// Y轴方向缩放比
		if (type == TYPE_CIRCLE) {
			scaleX = viewSize * 1.0f / bitmapWidth;
			scaleY = viewSize * 1.0f / bitmapHeight;
			scale = Math.max(scaleX, scaleY);
		} else if (type == TYPE_ROUND) {
			scaleX = getWidth() * 1.0f / bitmapWidth;
			scaleY = getHeight() * 1.0f / bitmapHeight;
			scale = Math.max(scaleX, scaleY);
		}

		// Example: a 50x100 bitmap in a 100px circle with no border gives scaleX 2 and scaleY 1,
		// so scale is 2. The scaled height is 200, and dy = (100 - 200) / 2 = -50 moves the image
		// up to center it.
		if (scaleX > scaleY) {// x轴方向缩放大，则y轴居中显示
			dy = imageRect.height() - bitmapHeight * scale;
			dy *= 0.5f;
		} else {// y轴方向缩放大，则x轴居中显示
			dx = imageRect.width() - bitmapWidth * scale;
			dx *= 0.5f;
		}

		// 重置矩阵后先缩放再平移
		shaderMatrix.set(null);
		shaderMatrix.setScale(scale, scale);
		// The border width is added to both offsets because the image is drawn inside imageRect,
		// which starts borderWidth in from the view edge.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

		// The shader must already exist; it is created in setupShader just before this is called.
		shader.setLocalMatrix(shaderMatrix);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The superclass setter is called directly because this class's setScaleType override only
		// accepts CENTER_CROP and stores nothing.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		initialized = true;

		// ScaleType初始化后再调用setupShader
		if (pendingSetup) {
			setupShader();
			pendingSetup = false;
		}
	}

	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * 获取参数borderWidth
	 * 
	 * @return 返回参数borderWidth
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * 获取参数roundRadius
	 * 
	 * @return 返回参数roundRadius
	 */
	public int getRoundRadius() {
		return roundRadius;
	}

	@Override
	public ScaleType getScaleType() {
		// Always reports CENTER_CROP, since the shader matrix always crops that way.
		return DEFAULT_SCALE_TYPE;
	}

	/**
	 * 获取参数type
	 * 
	 * @return 返回参数type
	 */
	public int getType() {
		return type;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// ImageView's own drawing is never invoked, so only the shader shapes and the border
		// appear.
		if (getDrawable() == null) {
			return;
		}

		if (type == TYPE_ROUND) {
			canvas.drawRoundRect(imageRect, roundRadius, roundRadius, bitmapPaint);
			if (borderWidth != 0) {
				// The border's corner radius is larger by half a border width, so the stroke's
				// center line runs parallel to the image corner.
				canvas.drawRoundRect(viewRect, roundRadius + (borderWidth / 2.0f), roundRadius + (borderWidth / 2.0f), borderPaint);
			}
		} else if (type == TYPE_CIRCLE) {
			canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, imageRadius, bitmapPaint);
			if (borderWidth != 0) {
				canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, borderRadius, borderPaint);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Circle mode forces a square with the smaller nonzero measured side, so 120x80 becomes
		// 80x80, and stores that side as viewSize for the shader scale. If one side measured 0,
		// the other side is used.
		if (type == TYPE_CIRCLE) {
			int measuredWidth = getMeasuredWidth();
			int measuredHeight = getMeasuredHeight();
			int size;
			if (measuredWidth == 0) {
				size = measuredHeight;
			} else if (measuredHeight == 0) {
				size = measuredWidth;
			} else {
				size = Math.min(measuredWidth, measuredHeight);
			}
			viewSize = size;
			setMeasuredDimension(viewSize, viewSize);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setupShader();// 视图监发生变化，需要重新设置Shader
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		// Only the paint color changes, so a redraw is enough and the shader is not rebuilt.
		borderPaint.setColor(borderColor);

		invalidate();
	}

	/**
	 * 设置参数borderWidth
	 * 
	 * @param borderWidth 要设为的borderWidth.
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		setupShader(); // 模式为圆形时，圆半径修改了，所以需要重新设置Shader
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The superclass call comes first, so the view's drawable is updated before the bitmap
		// used by the shader is replaced.
		bitmap = bm;
		setupShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		setupShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// The superclass resolves the resource or URI, and the resulting drawable is converted
		// afterwards.
		bitmap = toBitmap(getDrawable());
		setupShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = toBitmap(getDrawable());
		setupShader();
	}

	/**
	 * 设置参数roundRadius
	 * 
	 * @param roundRadius 要设为的roundRadius.
	 */
	public void setRoundRadius(int roundRadius) {
		if (roundRadius == this.roundRadius) {
			return;
		}

		this.roundRadius = roundRadius;

		// onDraw reads roundRadius directly, so no shader rebuild is needed.
		invalidate();
	}

	// =========================================== Attribute Methods
	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other scale type throws. CENTER_CROP is accepted but not stored, because
		// getScaleType reports it regardless.
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	/**
	 * 设置参数type
	 * 
	 * @param mType 要设为的type.
	 */
	public void setType(int mType) {
		if (type == mType) {
			return;
		}

		type = mType;

		// The shader geometry depends on the type. If the size stays the same, onSizeChanged does
		// not run, so it is rebuilt here with the current size.
		if (type == TYPE_CIRCLE) {
			viewSize = Math.min(getWidth(), getHeight());
		}
		setupShader();

		// requestLayout lets onMeasure apply or drop the square sizing for the new type.
		requestLayout();
	}
}
