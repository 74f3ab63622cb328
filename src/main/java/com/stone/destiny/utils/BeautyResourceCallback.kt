/*
 * Callback for loading the beauty resource package: it can wrap the load in a loading dialog, then
 * enables beauty processing, logs the elapsed time, stores beauty_version 2 and runs an optional
 * follow-up.
 */
package com.stone.destiny.utils

import android.content.Context
import beauty.BeautyResourceLoader
import app.support.PreferencesStore

/**
 * startNanos must be a System.nanoTime() reading taken before the load, because onLoaded subtracts
 * it to log the duration in nanoseconds.
 */
internal class BeautyResourceCallback(
    override val context: Context,
    private val showLoading: Boolean,
    private val startNanos: Long,
    private val onFinished: (() -> Unit)?
) : BeautyResourceLoader.Callback {
    override fun onStart() {
        if (showLoading) {
            DialogHelper.showLoadingDialog(context, "处理中...", true)
        }
    }

    override fun onLoaded(result: Boolean) {
        // Checked again so the dialog is dismissed only when onStart showed it.
        if (showLoading) {
            DialogHelper.dismissLoadingDialog()
        }
        // Beauty is enabled and the version stored whatever result is, false included.
        BeautyVideoProcessor.beautyEnabled = true
        LogUtils.error(
            "DestinyApplication", "加载美颜资源包 result = $result duration = ${System.nanoTime() - startNanos} "
        )
        PreferencesStore.putInt("beauty_version", 2)
        onFinished?.invoke()
    }
}
