/*
 * A WebViewClient that adds no behaviour of its own.
 */
package com.stone.destiny.activity.communicate

import android.webkit.WebViewClient

internal class ChatWebViewClient : WebViewClient()
