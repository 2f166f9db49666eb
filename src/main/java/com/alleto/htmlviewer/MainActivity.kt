/*
 * Runs a one-screen browser around a WebView: text in the query box is turned into a URL or a
 * web-search address and loaded, and a second box drives in-page find with next and previous
 * buttons. The WebView's client shows a shared loading dialog when a page starts, hides it when
 * the page finishes, and swaps any request the ad-blocking library flags for an empty resource.
 * Back first hides that dialog, then steps back in WebView history, and only then leaves the
 * activity. Most user actions end with showInterstitialAd, and onCreate calls loadInterstitialAd
 * once at its end.
 */
package com.alleto.htmlviewer

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.monstertechno.adblocker.AdBlockerWebView
import com.monstertechno.adblocker.util.AdBlocker
import com.alleto.htmlviewer.databinding.ActivityMainBinding
import java.net.URLEncoder

class MainActivity : MyActivity() {
    private lateinit var binding: ActivityMainBinding
    private var webpageLoaded = false
    /**
     * Created once in onCreate and then shared by the page callbacks, the dialog helpers and
     * onBackPressed, which all check its isShowing state.
     */
    private lateinit var pleaseWaitDialog: PleaseWaitDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pleaseWaitDialog = PleaseWaitDialog(this, "Loading...")
        pleaseWaitDialog.dismissProperties()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = ""
        // The library is set up on the WebView before the client below is assigned, so the client
        // on the later line is the one that receives page events.
        AdBlockerWebView.init(this).initializeWebView(binding.webview)
        binding.webview.settings.javaScriptEnabled = true
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
        // so revisited pages may be stale.
        binding.webview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // This property is declared further down but is initialised while the activity is
        // constructed, before onCreate runs.
        binding.webview.webViewClient = webViewClient
        findViewById<View>(R.id.searchButton).setOnClickListener {
            if (!webpageLoaded) {
                if (binding.editQuery.length() > 0) {
                    var urlToLoad = binding.editQuery.text.toString()
                    // Anything that is not a URL is sent to a web search, and a URL without a
                    // scheme gets https://
                    if (!isValidUrl(urlToLoad)) {
                        // For example, the input hello world becomes q=hello+world, because
                        // URLEncoder form-encodes a space as a plus sign.
                        urlToLoad = "https://www.google.com/search?q=" + URLEncoder.encode(urlToLoad)
                    } else if (!URLUtil.isNetworkUrl(urlToLoad)) {
                        urlToLoad = "https://$urlToLoad"
                    }
                    binding.webview.loadUrl(urlToLoad)
                }
            }
            // Runs whether or not a page was loaded, including when the query box is empty.
            showInterstitialAd()
        }
        // Closing returns to the address bar, clearing the query text and any find highlights.
        findViewById<View>(R.id.btnClose).setOnClickListener { showSearchBar() }
        findViewById<View>(R.id.btnNext).setOnClickListener {
            // true steps to the next match and false to the previous one.
            binding.webview.findNext(true)
            showInterstitialAd()
        }
        findViewById<View>(R.id.btnPrevious).setOnClickListener {
            binding.webview.findNext(false)
            showInterstitialAd()
        }
        binding.editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Every edit reruns the find, so an emptied box shows the Enter Search text toast
            // instead of clearing the highlights.
            override fun afterTextChanged(editable: Editable) {
                search(binding.editSearch.text.toString())
            }
        })
        loadInterstitialAd()
    }

    /**
     * matches() requires the whole string to fit the pattern, so text with a space in it counts as
     * not a URL and goes to a search.
     */
    private fun isValidUrl(url: String): Boolean {
        return Patterns.WEB_URL.matcher(url).matches()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.optionSearch) {
            showSearchTools()
            showInterstitialAd()
        } else if (item.itemId == R.id.optionViewSource) {
            // Skips blank pages and pages already shown as source, so repeated taps never stack
            // view-source: prefixes.
            if (binding.webview.url != null && binding.webview.url!!.isNotEmpty() && !binding.webview.url!!.startsWith(
                    "view-source:"
                )
            ) {
                binding.webview.loadUrl("view-source:" + binding.webview.url)
            }
            showInterstitialAd()
        }
        return true
    }

    override fun onBackPressed() {
        if (!isDestroyed && !isFinishing) {
            // Back is consumed just to hide the dialog, and the activity stays open.
            if (pleaseWaitDialog.isShowing) {
                hidePleaseWaitDialog()
                return
            }
        }
        if (!isDestroyed && !isFinishing) {
            if (binding.webview.canGoBack()) {
                binding.webview.goBack()
                return
            }
        }
        super.onBackPressed()
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // WebResourceError.getDescription exists only from API 23 (M), so older devices fall
            // back to the error's toString.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shortToast(error.description.toString())
            } else {
                shortToast(error.toString())
            }
        }

        // Checks the WebView's current url rather than the url argument passed to this callback.
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // No loading dialog while showing page source
            if (!binding.webview.url!!.startsWith("view-source")) {
                showPleaseWaitDialog()
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            hidePleaseWaitDialog()
        }

        // Both overloads apply the same ad check: this one takes the request-based API, and the
        // string overload below covers older WebView versions.
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            return if (AdBlockerWebView.blockAds(view, request.url.toString())) {
                AdBlocker.createEmptyResource()
            } else {
                super.shouldInterceptRequest(view, request)
            }
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return if (AdBlockerWebView.blockAds(view, url)) {
                AdBlocker.createEmptyResource()
            } else {
                super.shouldInterceptRequest(view, url)
            }
        }

        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return false
        }
    }

    private fun showSearchBar() {
        binding.editQuery.setText("")
        binding.webview.clearMatches()
        findViewById<View>(R.id.searchBarLyt).visibility = View.VISIBLE
        findViewById<View>(R.id.searchLyt).visibility = View.GONE
    }

    private fun showSearchTools() {
        findViewById<View>(R.id.searchBarLyt).visibility = View.GONE
        findViewById<View>(R.id.searchLyt).visibility = View.VISIBLE
    }

    /**
     * Because the text watcher calls this, the find layout is switched on with every edit.
     */
    private fun search(searchText: String?) {
        showSearchTools()
        // Null or empty text only shows a toast and leaves any earlier highlights in place.
        if (searchText != null && searchText != "") {
            binding.webview.findAllAsync(searchText)
        } else {
            shortToast("Enter Search text")
        }
    }

    /**
     * Both dialog helpers do nothing while the activity is finishing or destroyed, and they check
     * isShowing, so repeated page events do not show or hide the dialog twice.
     */
    private fun showPleaseWaitDialog() {
        if (!isFinishing && !isDestroyed) {
            if (!pleaseWaitDialog.isShowing) {
                pleaseWaitDialog.show()
            }
        }
    }

    /**
     * hide rather than dismiss keeps the same dialog instance ready for the next page load.
     */
    private fun hidePleaseWaitDialog() {
        if (!isFinishing && !isDestroyed) {
            if (pleaseWaitDialog.isShowing) {
                pleaseWaitDialog.hide()
            }
        }
    }
}
