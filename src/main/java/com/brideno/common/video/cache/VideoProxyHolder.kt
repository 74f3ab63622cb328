package com.brideno.common.video.cache

import app.toast.AppContext
import com.yw.library.videocache.g_2

/**
 * 描述: 视频缓存代理持有者
 */
object VideoProxyHolder {
    /**
     * Built once, on first access, from the application context. 1024 * 1024 * 1024L is
     * 1,073,741,824.
     */
    val proxy: g_2 by lazy {
        g_2.b_2(AppContext.getApplication()).run {
            i(1024 * 1024 * 1024L)
            h(100)
            b()
        }
    }

    fun getProxyUrl(videoUrl: String): String {
        return proxy.k(videoUrl)
    }

    fun preload(videoUrl: String) {
    }
}
