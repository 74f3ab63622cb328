/*
 * Draws an animated heart scene made of three stacked heart layers, white ripple circles, circular
 * bitmaps orbiting the centre and a pulsing heart on top. A two-second beat animator repeats
 * endlessly, and its updates drive every redraw. A one-shot spin animator created by startSpin
 * moves the bitmaps, and its end fires the animation-end listener unless stop was called first.
 * onMeasure sets size and height, which onDraw, drawResourceBitmap and computePositionOnCircle all
 * read to place the centre. Bitmaps come from setBitmapData, and each gets a random speed weight
 * and its own shader paint.
 */
package stone.custom.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import tang.hlcc.chuchu.R

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 喜欢匹配视图
 */
class MatchingView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    //主视图尺寸
    private var size: Int = 0
    /**
     * Measured height. When it exceeds size, the centre moves to two fifths of it, so height 1000
     * with size 600 puts the centre at y = 400 instead of 300.
     */
    private var height: Int = 0

    //动画结束回调
    private var animationEndListener: (() -> Unit)? = null

    /**
     * Runs from 0 to 1 over one spin, set by the spin animator.
     */
    private var spinProgress: Float = 0F
    /**
     * Runs from 0 to 1 every two seconds, set by the beat animator.
     */
    private var beatProgress: Float = 0F

    //是否已经被停止
    private var stopped: Boolean = false

    //跳动
    private lateinit var beatTimer: ValueAnimator
    /**
     * Stays null until startSpin first runs, which is why stop cancels it with a null check.
     */
    private var spinTimer: ValueAnimator? = null

    private lateinit var heartPaint: Paint
    private lateinit var circlePaint: Paint
    private lateinit var spreadPaint: Paint

    /**
     * Weight multiplies how far the picture turns during a spin. bitmapRect is recomputed on every
     * frame in drawPictures.
     */
    data class MatchingPicture(
        val bitmap: Bitmap,
        val weight: Double,
        val bitmapPaint: Paint,
        val bitmapRect: RectF,
        val borderPaint: Paint,
        val borderRect: RectF
    )

    private val pictures = ArrayList<MatchingPicture>()

    private var pictureRadius = 50

    //转圈的周期
    private var duration = 10000L

    //内层转圈速度
    private var innerSpeed = 1F

    //外层转圈速度
    private var outerSpeed = 1F

    /**
     * With zero, drawPictures skips the border circle.
     */
    private var borderWidth = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MatchingView)
        pictureRadius = ta.getDimensionPixelSize(R.styleable.MatchingView_mv_picture_radius, 50)
        // The attribute is read in seconds, so a missing value gives 1 × 1000 = 1000 ms and
        // replaces the 10000 initial value.
        duration = ta.getInt(R.styleable.MatchingView_mv_duration, 1) * 1000L
        borderWidth = ta.getDimensionPixelSize(R.styleable.MatchingView_mv_border_width, 0)
        ta.recycle()
        // Must run after duration is read, because the speeds are derived from it.
        initialize()
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is rasterised at its intrinsic
     * size, and running out of memory yields null, which makes drawResourceBitmap draw nothing.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        return if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            try {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                ).also { bitmap ->
                    Canvas(bitmap).also { canvas ->
                        drawable.setBounds(0, 0, canvas.width, canvas.height)
                        drawable.draw(canvas)
                    }
                }
            } catch (e: OutOfMemoryError) {
                null
            }
        }
    }

    /**
     * 计算某个圆上的某一个角度的位置
     * @param angle 位置（角度）
     * @param radius 圆的半径
     */
    private fun computePositionOnCircle(angle: Int, radius: Int): Pair<Float, Float> {
        // Angles go clockwise from twelve o'clock, with screen y growing downward: 0 lands above
        // the centre, 90 to the right and 180 below. Angles of 360 or more from drawPictures fall
        // into the last branch. Its formula reduces to x = r·sin(a), y = −r·cos(a), so 400 lands
        // where 40 does.
        val x: Float
        val y: Float
        if (angle in 0..89) {
            //第一象限，角度正常
            x = (radius * sin(angle * PI / 180)).toFloat()
            y = -(radius * cos(angle * PI / 180)).toFloat()
        } else if (angle in 90..179) {
            //第二象限，角度需要换为 180 - angle
            val targetAngle = 180 - angle
            x = (radius * sin(targetAngle * PI / 180)).toFloat()
            y = (radius * cos(targetAngle * PI / 180)).toFloat()
        } else if (angle in 180..269) {
            //第三象限，角度需要换为 270 - angle
            val targetAngle = 270 - angle
            x = -(radius * cos(targetAngle * PI / 180)).toFloat()
            y = (radius * sin(targetAngle * PI / 180)).toFloat()
        } else {
            //第四象限，角度需要换为 360 - angle
            val targetAngle = 360 - angle
            x = -(radius * sin(targetAngle * PI / 180)).toFloat()
            y = -(radius * cos(targetAngle * PI / 180)).toFloat()
        }
        val offset = size / 2
        // Matches the centre used by onDraw and drawResourceBitmap, either two fifths of a taller
        // height or the middle of the square.
        val verticalOffset = if (height > size) height / 5 * 2 else size / 2
        return (x + offset) to (y + verticalOffset)
    }

    private fun initialize() {

        heartPaint = Paint()
        circlePaint = Paint()
        spreadPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
        }

        innerSpeed = 750F / duration
        outerSpeed = 1500F / duration

        // Starts as soon as the view is constructed, before it is attached. Each update posts an
        // invalidate, which also redraws the spinning pictures.
        beatTimer = ValueAnimator.ofFloat(0F, 1f).also { animator ->
            animator.duration = 2000
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.addUpdateListener { updateBeatProgress(it) }
            animator.start()
        }
    }

    private fun updateBeatProgress(animator: ValueAnimator) {
        beatProgress = animator.animatedValue as Float
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isStarted check keeps a running beat from restarting, and stopped keeps it idle
        // after stop.
        if (!stopped && !beatTimer.isStarted) beatTimer.start()
    }

    override fun onDetachedFromWindow() {
        beatTimer.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Scales the bitmap so its width fills size − 2·offset and insets it by offset. Height follows
     * at the same factor. With size 600 and height 1000, the extra vertical shift is 400 − 300 =
     * 100 px so the image stays on the shifted centre.
     */
    private fun drawResourceBitmap(
        canvas: Canvas,
        @DrawableRes res: Int,
        offset: Float,
        paint: Paint
    ) = ResourcesCompat.getDrawable(resources, res, null)?.run {
        drawableToBitmap(this)?.let { bitmap ->
            val targetWidth = size - offset * 2
            val matrix = Matrix().also {
                val scale = targetWidth / bitmap.width
                it.postScale(scale, scale)
                val verticalOffset = if (height > size) ((height / 5F) * 2F - size / 2F).toInt() else 0
                it.postTranslate(offset, offset + verticalOffset)
            }
            canvas.drawBitmap(bitmap, matrix, paint)
        }
    }

    /**
     * 绘制图片
     */
    private fun drawPictures(canvas: Canvas) {
        for (index in pictures.withIndex()) {
            val picture = index.value
            //根据进度 获取当前应该绘制的位置
            val startAngle =
                (360 / pictures.size * index.index + 540 * spinProgress * picture.weight).toInt()
            val maxScale = 3
            // Index modulo 3 picks one of three rings of radius (pow·2r + 3.5r)·alpha. With r = 50
            // at full alpha they sit 175, 275 and 375 px out.
            val pow = index.index % maxScale
            // Despite its name this scales the orbit radius, not transparency. Pictures fly out
            // over the first 20% of the spin (0.1 gives 0.5), hold, then return to the centre over
            // the last 20%.
            val alpha = when {
                spinProgress <= 0.2 -> spinProgress * (maxScale + 2)
                spinProgress >= 0.8 -> (1 - spinProgress) * (maxScale + 2)
                else -> 1F
            }
            val (x, y) = computePositionOnCircle(
                startAngle,
                ((pow * pictureRadius * 2f + pictureRadius * (maxScale + 0.5F)) * alpha).toInt()
            )

            //执行 BitmapShader 的矩阵变换 防止图片被拉伸
            picture.bitmapRect.set(
                x - pictureRadius,
                y - pictureRadius,
                x + pictureRadius,
                y + pictureRadius
            )
            // Scales the bitmap's shorter side to the circle's diameter and moves its top-left
            // corner to the circle's bounding-box corner. A 200 × 300 bitmap with r = 50 becomes
            // 100 × 150, and only its top 100 rows show.
            updateShaderMatrix(
                picture.bitmap,
                x - pictureRadius,
                y - pictureRadius,
                picture.bitmapPaint.shader as BitmapShader
            )

            //绘制图片
            canvas.drawCircle(x, y, pictureRadius.toFloat(), picture.bitmapPaint)

            //绘制边框
            if (borderWidth > 0) {
                // The stroke is centred half a border width out, so it lies fully outside the
                // picture circle.
                canvas.drawCircle(
                    x,
                    y,
                    pictureRadius + borderWidth / 2F,
                    picture.borderPaint
                )
            }
        }
    }

    /**
     * 更新图片填充
     */
    private fun updateShaderMatrix(bitmap: Bitmap, dx: Float, dy: Float, shader: BitmapShader) {
        val scale: Float = (2 * pictureRadius).toFloat() / min(bitmap.width, bitmap.height)
        val matrix = Matrix().also { mat ->
            mat.setScale(scale, scale)
            mat.postTranslate(dx, dy)
        }
        shader.setLocalMatrix(matrix)
    }

    /**
     * 开始转圈动画
     */
    fun startSpin() {
        // Clears the flag set by stop and builds a new spin animator on every call. The beat is
        // restarted only when attached, leaving the rest to onAttachedToWindow.
        stopped = false
        if (isAttachedToWindow && !beatTimer.isStarted) beatTimer.start()
        spinTimer = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = this@MatchingView.duration
            addUpdateListener { updateSpinProgress(it) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    Log.e("stone", "动画结束")
                    // ValueAnimator.cancel also calls onAnimationEnd. Because stop sets the flag
                    // before cancelling, a stopped spin never reaches the listener.
                    if (stopped) return
                    animationEndListener?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
    }

    /**
     * 更新动画进度
     */
    private fun updateSpinProgress(animator: ValueAnimator) {
        // Does not invalidate by itself, so the new angle shows on the next frame posted by the
        // beat animator.
        spinProgress = animator.animatedValue as Float
    }

    /**
     * 停止动画
     */
    fun stop() {
        stopped = true
        spinTimer?.cancel()
        beatTimer.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        //绘制三层心
        val offset = size.toFloat() / 10
        drawResourceBitmap(canvas, R.drawable.icon_heart_layer, offset, circlePaint)
        drawResourceBitmap(canvas, R.drawable.icon_heart_layer, 2 * offset, circlePaint)
        drawResourceBitmap(canvas, R.drawable.icon_heart_layer, 3 * offset, circlePaint)

        //绘制波纹
        spreadPaint.alpha = if (beatProgress == 1f) 0 else (125 * (1 - beatProgress)).toInt()
        val verticalOffset = if (height > size) height / 5F * 2F else size / 2F
        canvas.drawCircle(size / 2F, verticalOffset, 7 * offset * beatProgress, spreadPaint)
        canvas.drawCircle(size / 2F, verticalOffset, 5 * offset * beatProgress, spreadPaint)
        canvas.drawCircle(size / 2F, verticalOffset, 3 * offset * beatProgress, spreadPaint)

        //绘制转圈的图片
        drawPictures(canvas)

        //绘制心
        val heartIndex =
            (if (beatProgress <= 0.5F) beatProgress * 2 else (1 - beatProgress) * 2).toFloat()
        drawResourceBitmap(canvas, R.drawable.icon_heart, offset * (3.8F - heartIndex * 0.4F), heartPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Unless the width is MATCH_PARENT, the view stays square at the smaller of the sides it
        // is offered.
        size = if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else {
            min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        }
        // A matched-parent height takes the offered height. Anything else copies size, and it is
        // never below size, so the view is at least square.
        height =
            if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) MeasureSpec.getSize(heightMeasureSpec)
            else size
        if (height < size) {
            height = size
        }
        setMeasuredDimension(size, height)
    }

    fun setAnimationEndListener(listener: () -> Unit) {
        animationEndListener = listener
    }

    /**
     * Replaces every picture. Each bitmap gets its own shader paint and a random weight from 1 up
     * to but not including 2.
     */
    fun setBitmapData(data: List<Bitmap>) {
        pictures.clear()
        data.forEach {
            setBitmapData(it)
        }
    }

    private fun setBitmapData(bitmap: Bitmap) {
        val shader =
            BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP)
        pictures.add(
            MatchingPicture(
                bitmap = bitmap,
                weight = 1 + Math.random(),
                bitmapPaint = Paint().apply {
                    isAntiAlias = true
                    this.shader = shader
                },
                bitmapRect = RectF(),
                borderPaint = Paint().apply {
                    style = Paint.Style.STROKE
                    isAntiAlias = true
                    color = Color.WHITE
                    strokeWidth = borderWidth.toFloat()
                },
                borderRect = RectF()
            )
        )
    }

}
