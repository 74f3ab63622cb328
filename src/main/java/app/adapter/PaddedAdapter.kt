/*
 * Adds extra positions beyond the real items once items times spanCount exceeds the screen height,
 * and binds those positions to earlier items. The context is cast to Activity.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.support.ViewUtils

abstract class PaddedAdapter<DATA>(context: Context) : BaseListAdapter<DATA>(context) {
    private val screenCapacity = ViewUtils.getScreenHeight(context as Activity)

    abstract val spanCount: Int

    final override fun getItemCount(): Int {
        if (super.getItemCount() * spanCount <= screenCapacity)
            return super.getItemCount()
        else {
            // For example, 1000 items, spanCount 2 and screenCapacity 1920: 2000 exceeds 1920, so
            // the count is 1000 + 960 + 1 = 1961.
            return super.getItemCount() + screenCapacity / spanCount + 1
        }
    }

    @get:JvmName("paddedHeaderCount")
    val headerCount: Int
        get() = items.size

    // Positions past the real items are mapped back to the start of the list
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, if (position >= headerCount) position - headerCount else position)
    }
}
