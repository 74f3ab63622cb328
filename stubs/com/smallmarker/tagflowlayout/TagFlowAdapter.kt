// Stand-in for the TagFlowLayout library (com.smallmarker.tagflowlayout; not served by any registry): a small
// working replacement, written from the project's callers. Supplies one tag view per item of a list it keeps by
// reference, so items added to that list show after notifyDataChanged().
package com.smallmarker.tagflowlayout

import android.view.View

class TagFlowAdapter<T>(private val items: List<T>) {
    private var viewFactory: ((TagFlowLayout, Int, T) -> View)? = null
    /** The layout showing this adapter, told by notifyDataChanged(). */
    @JvmField
    internal var layout: TagFlowLayout? = null

    val itemCount: Int get() = items.size

    /** Builds the view of the tag at a position: (parent, position, item) -> view. */
    fun setViewFactory(factory: (TagFlowLayout, Int, T) -> View) {
        viewFactory = factory
    }

    fun notifyDataChanged() {
        layout?.changeAdapter()
    }

    fun createView(parent: TagFlowLayout, position: Int): View =
        checkNotNull(viewFactory) { "TagFlowAdapter has no view factory" }.invoke(parent, position, items[position])

    companion object {
        fun <T> create(items: List<T>, block: TagFlowAdapter<T>.() -> Unit): TagFlowAdapter<T> =
            TagFlowAdapter(items).apply(block)
    }
}
