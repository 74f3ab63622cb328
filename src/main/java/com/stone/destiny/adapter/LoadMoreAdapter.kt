/*
 * Adds one footer row below the data items that shows the paging state. While load-more is
 * enabled, getFooterCount reports one extra row and getItemViewType gives position items.size the
 * footer type. getItemLayoutId maps that type to the footer layout, and bindFooterView shows one
 * of three texts according to loadState. Callers drive the footer by calling setLoadState as pages
 * load, and a footer tap in the ERROR state invokes the retry listener.
 */
package com.stone.destiny.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseListAdapter
import app.support.RxTimers
import app.support.ViewUtils
import tang.hlcc.chuchu.R

abstract class LoadMoreAdapter<DATA>(context: Context) : BaseListAdapter<DATA>(context) {
    enum class LoadState {
        LOADING, NULL, ERROR, FINISH
    }

    private var loadState = LoadState.FINISH
    fun getFooterType() = footerType

    /**
     * Type 0 is reserved for the footer because getItemLayoutId returns the footer layout for any
     * type equal to it, so getItemType in subclasses must return other values.
     */
    private var footerType = 0

    private var loadMoreEnabled = true
    fun isLoadMoreEnabled() = loadMoreEnabled
    /**
     * With notify false only the field changes, and the footer keeps its current look until
     * something else rebinds it.
     */
    fun setLoadState(state: LoadState, notify: Boolean = true) {
        loadState = state
        if (notify)
            notifyDataSetChanged()
    }
    fun isLoadFinished(): Boolean {
        return loadMoreEnabled && loadState == LoadState.FINISH
    }
    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }
    abstract fun getItemType(position: Int): Int
    abstract fun getItemLayoutId2(type: Int): Int

    override fun getFooterCount(): Int {
        return if (loadMoreEnabled) 1 else 0
    }

    /**
     * Example: with 20 items and load-more on, positions 0 to 19 use getItemType and position 20
     * is the footer; with load-more off, every position goes to the subclass.
     */
    override fun getItemViewType(position: Int): Int {
        return if (loadMoreEnabled)
            if (position == items.size)
                footerType
            else
                getItemType(position)
        else
            getItemType(position)
    }

    override fun getItemLayoutId(type: Int): Int {
        return if (type != footerType) getItemLayoutId2(type) else R.layout.footer_load_more
    }

    /**
     * All three texts are hidden first so a recycled footer never shows two at once. The LOADING,
     * FINISH and ERROR branches set the height back to 50dp because the NULL branch may already
     * have collapsed this same view to height 0.
     */
    override fun bindFooterView(itemView: View, position: Int) {
        itemView.setOnClickListener { view -> onFooterClicked(itemView, position, view) }
        if (position == items.size) {
            itemView.findViewById<TextView>(R.id.txt_loading).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.txt_load_more_end).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.txt_retry).visibility = View.GONE
            when (loadState) {
                LoadState.LOADING, LoadState.FINISH -> {
                    val params = itemView.layoutParams as RecyclerView.LayoutParams
                    params.height = ViewUtils.dp2px(context, 50)
                    itemView.layoutParams = params
                    itemView.findViewById<TextView>(R.id.txt_loading).visibility = View.VISIBLE
                }
                LoadState.NULL -> {
                    itemView.findViewById<TextView>(R.id.txt_load_more_end).visibility = View.VISIBLE
                    // collapse the footer once the timer fires, if the state is still NULL
                    RxTimers.startCountdown(1L) {
                        if (loadState != LoadState.NULL) return@startCountdown
                        val params = itemView.layoutParams as RecyclerView.LayoutParams
                        params.height = 0
                        itemView.layoutParams = params
                    }
                }
                LoadState.ERROR -> {
                    val params = itemView.layoutParams as RecyclerView.LayoutParams
                    params.height = ViewUtils.dp2px(context, 50)
                    itemView.layoutParams = params
                    itemView.findViewById<TextView>(R.id.txt_retry).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun bindItemView(itemView: View, item: DATA, type: Int, position: Int) = itemView.setOnClickListener { view -> onItemClicked(item, position, view) }

    private var retryListener: ((View) -> Unit)? = null
    private var itemClickListener: ((DATA, Int) -> Unit)? = null

    /**
     * Only the ERROR state reacts to a footer tap, passing the footer view to the retry listener;
     * taps in other states do nothing.
     */
    private fun onFooterClicked(itemView: View, position: Int, view: View) {
        if (loadMoreEnabled && loadState == LoadState.ERROR) {
            retryListener?.invoke(itemView)
        } else if (loadMoreEnabled && loadState != LoadState.ERROR && position == itemCount - 1) {
        }
    }

    private fun onItemClicked(item: DATA, position: Int, view: View) = itemClickListener?.invoke(item, position)

    fun setRetryListener(listener: (View) -> Unit) {
        retryListener = listener
    }

    fun setItemClickListener(listener: (DATA, Int) -> Unit) {
        itemClickListener = listener
    }
}
