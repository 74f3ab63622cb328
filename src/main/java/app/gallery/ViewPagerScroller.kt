/*
 * A Scroller that gives every four-argument startScroll call a set duration, and can be swapped
 * into a ViewPager by reflection.
 */
package app.gallery

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Field

class ViewPagerScroller(context: Context, interpolator: Interpolator, private var duration: Int) :
    Scroller(context, interpolator) {

    /**
     * اربط هذا مع مجموعة الصفحات
     */
    fun attachTo(viewPager: ViewPager) {
        // Sets mScroller first on the pager's own class, then on its superclass, so a ViewPager
        // subclass works too; each failure is ignored.
        var scrollerField: Field? = null
        try {
            // الحقل المعرّف في صنف العرض نفسه
            scrollerField = viewPager.javaClass.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField[viewPager] = this
        } catch (e: Exception) {
        }
        try {
            // الحقل المعرّف في الصنف الأب
            scrollerField = viewPager.javaClass.superclass?.getDeclaredField("mScroller")
            scrollerField?.isAccessible = true
            scrollerField?.set(viewPager, this)
        } catch (e: Exception) {
        }
    }

    /**
     * Affects only scrolls started after the call.
     */
    fun setDuration(duration: Int) {
        this.duration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, duration)
    }
}
