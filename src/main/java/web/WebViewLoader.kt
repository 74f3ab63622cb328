package web

import android.webkit.WebView

object WebViewLoader {

    /**
     * Loads url; a blank url leaves the page empty.
     */
    fun loadUrl(webView: WebView, url: String?) {
        if (url.isNullOrBlank()) return
        webView.loadUrl(url)
    }
}
