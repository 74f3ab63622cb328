/*
 * Draws one dot per banner, centred in a row and sized by screen density, and follows the
 * ViewPager given to setupWithViewPager. A page-change listener maps each page position to a
 * banner index and redraws. The dot count is read from the pager's adapter at each draw, so no
 * dots appear before setup.
 */
package stone.custom.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots under a BannerView, one per banner, the current one highlighted.
 */
class BannerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val dotRadius = 3f * resources.displayMetrics.density
    private val dotGap = 6f * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager? = null
    private var loop = false
    private var selected = 0

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selected = toBannerIndex(position)
            invalidate()
        }
    }

    /**
     * loop must match the BannerView's: a looping pager has a copy page at each end, which are not
     * banners of their own.
     */
    fun setupWithViewPager(viewPager: ViewPager, loop: Boolean) {
        // Detaches from any previous pager, so after a repeated setup only one pager moves the
        // dots.
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        this.loop = loop
        viewPager.addOnPageChangeListener(pageListener)
        selected = toBannerIndex(viewPager.currentItem)
        requestLayout()
        invalidate()
    }

    private fun bannerCount(): Int {
        val pages = viewPager?.adapter?.count ?: 0
        // A looping pager of 5 pages holds 3 banners; fewer than 2 pages gives 0.
        return if (loop) maxOf(pages - 2, 0) else pages
    }

    private fun toBannerIndex(position: Int): Int {
        val count = bannerCount()
        if (!loop || count == 0) {
            return position
        }
        // Page 0 copies the last banner and page count + 1 the first.
        return when (position) {
            // With 3 banners, pages 0 to 4 map to 2, 0, 1, 2, 0.
            0 -> count - 1
            count + 1 -> 0
            else -> position - 1
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is one dot's diameter plus the vertical padding; the width is whatever the
        // parent allows.
        val height = (dotRadius * 2).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = bannerCount()
        if (count == 0) {
            return
        }
        // At density 1, 3 dots take 3·6 + 2·6 = 30 px, so the first centre is at (width − 30)/2 +
        // 3.
        val rowWidth = count * dotRadius * 2 + (count - 1) * dotGap
        var cx = (width - rowWidth) / 2 + dotRadius
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == selected) Color.WHITE else Color.argb(0x80, 0xFF, 0xFF, 0xFF)
            canvas.drawCircle(cx, cy, dotRadius, paint)
            cx += dotRadius * 2 + dotGap
        }
    }
}
