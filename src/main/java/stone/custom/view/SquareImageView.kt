/*
 * An image view that forces a square size after the usual ImageView measure pass. The side chosen
 * in onMeasure becomes both width and height, so 300 × 200 becomes 200 × 200, and 0 × 200 also
 * becomes 200 × 200.
 */
package stone.custom.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.min

class SquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * 取宽高中较小的非零值，保持正方形
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        val height = measuredHeight
        width = if (width == 0) {
            height
        } else if (height == 0) {
            width
        } else {
            min(width, height)
        }
        setMeasuredDimension(width, width)
    }

}
