package paging

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Makes the pager need a scaleFactor times longer drag before it starts paging, so small drags
 * reach the page's own views. ViewPager2 keeps its RecyclerView and the RecyclerView its touch slop
 * in private fields; if they cannot be reached the pager is left as it is.
 */
fun scaleTouchSlop(pager: ViewPager2, scaleFactor: Int) {
    try {
        val recyclerField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerField.isAccessible = true
        val recyclerView = recyclerField.get(pager) as RecyclerView
        val slopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        slopField.isAccessible = true
        slopField.setInt(recyclerView, slopField.getInt(recyclerView) * scaleFactor)
    } catch (e: ReflectiveOperationException) {
        e.printStackTrace()
    }
}
