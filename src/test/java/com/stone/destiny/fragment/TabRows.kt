package com.stone.destiny.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Lays out a list [height] px tall so that its rows exist, and returns the row showing [text], if any. */
internal fun RecyclerView.rowShowing(text: String, height: Int = 20000): View? {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, height)
    return (0 until childCount).map { getChildAt(it) }.firstOrNull { it.shows(text) }
}

private fun View.shows(text: String): Boolean = when (this) {
    is TextView -> this.text.toString().contains(text)
    is ViewGroup -> (0 until childCount).any { getChildAt(it).shows(text) }
    else -> false
}

/** The signed-in account logged in to the IM, as the app does after login (the IM then holds its profile). */
internal fun imLogin(id: String) {
    com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService::class.java)
        .login(com.netease.nimlib.sdk.auth.LoginInfo(id, app.support.PreferencesStore.getString2(com.stone.destiny.network.ApiClient.TOKEN_KEY, "")))
}
