/*
 * Lazily builds one HttpProxyCacheServer on the application context, capped at 1 GiB
 * (1024*1024*1024 bytes) and 100 files, and maps video URLs to proxied ones.
 */
package com.brideno.common.video.cache

import app.toast.AppContext
import com.yw.library.videocache.HttpProxyCacheServer

/**
 * 描述: 视频缓存代理持有者
 */
object VideoProxyHolder {
    val proxy: HttpProxyCacheServer by lazy {
        HttpProxyCacheServer.Builder(AppContext.getApplication()).run {
            maxCacheSize(1024 * 1024 * 1024L)
            maxCacheFilesCount(100)
            build()
        }
    }

    fun getProxyUrl(videoUrl: String): String {
        return proxy.getProxyUrl(videoUrl)
    }

    fun preload(videoUrl: String) {
    }
}
