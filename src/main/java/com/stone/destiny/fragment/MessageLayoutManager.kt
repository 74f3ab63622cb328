/*
 * Linear layout manager for the message list. It catches any Exception from onLayoutChildren and
 * logs its stack trace instead of letting it propagate. The layout pass then ends wherever the
 * failure happened.
 */
package com.stone.destiny.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.LogUtils

// 自定义LinearLayoutManager，捕获异常
class MessageLayoutManager(activity: BaseActivity) : LinearLayoutManager(activity) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            LogUtils.error("RecyclerView has Error: \n${e.stackTraceToString()}")
        }
    }
}
