/*
 * Holds a tag list plus optional callbacks for a TagFlowLayout: one builds each tag's view, one
 * decides its initial checked state, one reacts to check changes and one handles reset. The
 * setters only store the lambdas. The invoke-style methods call them and return null, false or
 * nothing when a callback is unset. build creates the builder and runs a configuration block on
 * it.
 */
package app.tagflow

import android.view.View
import com.smallmarker.tagflowlayout.TagFlowLayout

class TagFlowBuilder<T>(
    private val items: List<T>,
) {
    private var viewFactory: ((TagFlowLayout, Int, T) -> View?)? = null
    private var checkedPredicate: ((Int, T) -> Boolean)? = null
    private var onCheckedChange: ((Boolean, Int, View) -> Unit)? = null
    private var onReset: (() -> Unit)? = null

    val size: Int get() = items.size

    fun getItem(position: Int) = items.get(position)

    fun setViewFactory(callback: (TagFlowLayout, Int, T) -> View?) {
        this.viewFactory = callback
    }

    fun setCheckedPredicate(callback: (Int, T) -> Boolean) {
        this.checkedPredicate = callback
    }

    fun setOnCheckedChange(callBack: (Boolean, Int, View) -> Unit) {
        this.onCheckedChange = callBack
    }

    fun setOnReset(callback: () -> Unit) {
        this.onReset = callback
    }

    fun createView(parent: TagFlowLayout, position: Int, item: T) = viewFactory?.invoke(parent, position, item)
    /**
     * With no predicate set, every tag reports unchecked.
     */
    fun isChecked(position: Int, item: T) = checkedPredicate?.invoke(position, item) ?: false
    fun invokeReset() {
        onReset?.invoke()
    }
    fun notifyCheckedChange(checked: Boolean, position: Int, view: View) {
        onCheckedChange?.invoke(checked, position, view)
    }


    companion object {
        /**
         * also runs the block and then returns the builder, so all setters have run before the
         * caller receives it.
         */
        fun <T> build(tagList: List<T>, function: (TagFlowBuilder<T>) -> Unit) =
            TagFlowBuilder<T>(tagList).also(function)
    }
}
