/*
 * Keeps a supplied ProgressBar in step with the horizontal scroll of this RecyclerView. It carries
 * the position as a ratio of the scrollable range, which it moves by dx on each scroll.
 */
package com.brideno.live.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

class GiftRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var progressRatio = 0f
    private var progress = 0f
    private var scrollRange = 0
    private var progressBar: ProgressBar? = null

    fun setProgressBar(progressBar: ProgressBar) {
        this.progressBar = progressBar
    }

    // Mirrors the horizontal scroll position on the attached progress bar.
    override fun onScrolled(dx: Int, dy: Int) {

        if (progressBar == null) return
        val scrollOffset = computeHorizontalScrollOffset()
        scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent()
        // The ratio is taken from the real offset only while it is 0. Example: offset 200 and
        // range 1000 give 0.2; dx 50 then gives progress 250 and ratio 0.25.
        if (progressRatio == 0f) progressRatio = 1f * scrollOffset / scrollRange
        progress = progressRatio * scrollRange + dx
        if (scrollOffset == 0) progress = 0f

        if (scrollOffset == scrollRange) progress = scrollOffset.toFloat()

        progressRatio = progress / scrollRange

        progressBar?.max = scrollRange
        // The bar's max is the scrollable range, and an eighth of it is added to the progress.
        // With range 1000 and progress 250 the bar shows 375.
        progressBar?.progress = (progress+scrollRange/8).toInt()
        super.onScrolled(dx, dy)

    }

}
