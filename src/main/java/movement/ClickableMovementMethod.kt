package movement

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Movement method for label text with ClickableSpans (the highlighted #labels): a tap on a span
 * runs its onClick, without leaving the span selected; other touches are not handled here.
 */
class ClickableMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false
        }
        val layout = widget.layout ?: return false
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        // A touch right of the line's last character maps to the last offset; it is not on a span.
        if (x > layout.getLineRight(line)) {
            return false
        }
        val span = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
        if (span == null) {
            Selection.removeSelection(buffer)
            return false
        }
        if (action == MotionEvent.ACTION_UP) {
            span.onClick(widget)
        }
        return true
    }

    companion object {
        private val sInstance by lazy { ClickableMovementMethod() }

        @JvmStatic
        fun getInstance(): ClickableMovementMethod = sInstance
    }
}
