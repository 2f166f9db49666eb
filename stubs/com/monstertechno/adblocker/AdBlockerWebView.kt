// Stand-in for the com.monstertechno.adblocker library, which no registry here serves: blocks
// requests to a short list of ad-serving hosts and the domains under them.
package com.monstertechno.adblocker

import android.content.Context
import android.net.Uri
import android.webkit.WebView

class AdBlockerWebView private constructor() {
    fun initializeWebView(webView: WebView) {
        // Nothing to prepare: the list of ad hosts is built in.
    }

    companion object {
        private val AD_HOSTS = setOf(
            "doubleclick.net", "googlesyndication.com", "googleadservices.com",
            "adservice.google.com", "adnxs.com", "taboola.com", "outbrain.com"
        )

        fun init(context: Context) = AdBlockerWebView()

        fun blockAds(view: WebView, url: String): Boolean {
            var host = Uri.parse(url).host ?: return false
            while (true) {
                if (host in AD_HOSTS) return true
                host = host.substringAfter('.', "").ifEmpty { return false }
            }
        }
    }
}
