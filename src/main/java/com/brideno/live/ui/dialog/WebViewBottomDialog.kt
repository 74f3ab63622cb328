/*
 * Shows a URL in a WebView inside a bottom popup no taller than 80% of the screen. onCreate binds
 * the layout, sets up the WebView, reports page start and finish to DiamondServiceFacade, then
 * loads the URL. Back presses step through the page history first, and onDestroy tears the WebView
 * down. binding is only assigned in onCreate, so onBackPressed and onDestroy rely on it having
 * run.
 */
package com.brideno.live.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import tang.hlcc.chuchu.R
import com.brideno.common.logcat.Logger
import com.brideno.live.services.DiamondServiceFacade
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import app.binding.WebViewBinding
import web.WebViewHelper
import web.WebViewLoader

class WebViewBottomDialog(
    context: Context,
    private val url: String,
) : BottomPopupView(context) {

    private val webHelper = WebViewHelper()

    private lateinit var binding: WebViewBinding

    override fun onCreate() {
        super.onCreate()
        binding = WebViewBinding.bind(popupImplView)
        webHelper.setup(binding.webView)

        // Both callbacks fire on every navigation, including goBack, so each page load calls the
        // facade again.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                notifyPageFinished()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                notifyPageStarted()
            }
        }

        binding.webView.setBackgroundColor(Color.TRANSPARENT)
        WebViewLoader.loadUrl(binding.webView, url)
    }

    override fun getMaxHeight(): Int {
        // Example: on a 2400 px screen the popup is at most 1920 px tall, and toInt drops any
        // fraction.
        return (XPopupUtils.getScreenHeight(context) * .8).toInt()
    }

    private fun notifyPageFinished() {
        Logger.info("onPageLoadFinished")
        DiamondServiceFacade.reset()
    }

    private fun notifyPageStarted() {
        Logger.info("onPageLoadStarted")
        DiamondServiceFacade.showMessage(context, "")
    }

    // Navigate back inside the page before closing the dialog
    override fun onBackPressed(): Boolean {
        if (binding.webView.canGoBack()) {
            // goBack is posted to the WebView's queue, and returning true consumes the key, so the
            // dialog stays open while history remains.
            binding.webView.post {
                goBackInWebView()
            }
            return true
        }
        return super.onBackPressed()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_web_view_bottom
    }

    // Detach and release the WebView so it does not leak the dialog
    override fun onDestroy() {
        val parent = binding.webView.parent
        (parent as? ViewGroup)?.removeView(binding.webView)

        // The page is blanked only after the WebView has been removed from its parent, and before
        // it is stopped and destroyed.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        binding.webView.stopLoading()
        binding.webView.webChromeClient = null
        binding.webView.removeAllViews()
        // destroy comes last because the WebView must not be used after it.
        binding.webView.destroy()

        super.onDestroy()
    }

    private fun goBackInWebView() {
        binding.webView.goBack()
    }

    companion object {
        fun show(context: Context, url: String) {
            // isDestroyOnDismiss(true) makes each dismiss run onDestroy. Every call creates a
            // fresh dialog, and dragging is switched off.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(true)
                .enableDrag(false)
                .asCustom(WebViewBottomDialog(context, url))
                .show()
        }
    }
}
