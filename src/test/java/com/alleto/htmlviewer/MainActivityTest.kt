/*
 * Drives MainActivity under Robolectric and checks how it reacts to the search bar, menu items,
 * back presses and the WebViewClient callbacks it installs. Tests call those callbacks directly on
 * the captured client in place of real page loads, then read the results back from the WebView
 * shadow, the latest dialog or toast, and Logcat. FindShadow replaces WebView's find methods so
 * the order of find-in-page calls can be asserted.
 */
package com.alleto.htmlviewer

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.FindShadow::class])
class MainActivityTest {
    /** Records the find calls, which ShadowWebView leaves silent. */
    @Implements(WebView::class)
    class FindShadow : ShadowWebView() {
        /**
         * Each entry is "all <text>", "next <forward>" or "clear", in call order.
         */
        val finds = mutableListOf<String>()

        @Implementation
        fun findAllAsync(find: String) {
            finds += "all $find"
        }

        @Implementation
        fun findNext(forward: Boolean) {
            finds += "next $forward"
        }

        @Implementation
        fun clearMatches() {
            finds += "clear"
        }
    }

    /**
     * JUnit builds a new test instance per method, so each test starts from a freshly created,
     * resumed and visible activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webview = activity.findViewById<WebView>(R.id.webview)
    /**
     * The client the activity set on its WebView during setup.
     */
    private val client = shadowOf(webview).webViewClient
    private val editQuery = activity.findViewById<EditText>(R.id.editQuery)

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Runs queued main-looper tasks before the click so it lands on the menu state they set up.
     */
    private fun clickMenu(id: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).clickMenuItem(id)
    }

    /**
     * A main-frame GET with no headers, for the request-based client overloads.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun start() {
        assertTrue(activity.application is MyApplication)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "property AppVersion=7" })
        assertEquals("", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("", activity.supportActionBar!!.title)
        assertEquals(View.VISIBLE, visibility(R.id.searchBarLyt))
        assertEquals(View.GONE, visibility(R.id.searchLyt))
    }

    @Test
    fun searchButtonOpensUrlOrSearchesTheWeb() {
        click(R.id.searchButton)
        assertNull(shadowOf(webview).lastLoadedUrl)
        editQuery.setText("https://example.com/")
        click(R.id.searchButton)
        assertEquals("https://example.com/", shadowOf(webview).lastLoadedUrl)
        editQuery.setText("example.org")
        click(R.id.searchButton)
        assertEquals("https://example.org", shadowOf(webview).lastLoadedUrl)
        editQuery.setText("a b")
        click(R.id.searchButton)
        assertEquals("https://www.google.com/search?q=a+b", shadowOf(webview).lastLoadedUrl)
    }

    @Test
    fun findInPage() {
        // Find mode swaps the search bar layout for the find layout. Typing starts findAllAsync,
        // and the next and previous buttons call findNext(true) and findNext(false). Emptying the
        // text shows a toast and makes no find call. Close clears the matches, empties the query
        // box and swaps the layouts back.
        clickMenu(R.id.optionSearch)
        assertEquals(View.GONE, visibility(R.id.searchBarLyt))
        assertEquals(View.VISIBLE, visibility(R.id.searchLyt))
        val editSearch = activity.findViewById<EditText>(R.id.editSearch)
        editSearch.setText("word")
        click(R.id.btnNext)
        click(R.id.btnPrevious)
        editSearch.setText("")
        assertEquals("Enter Search text", ShadowToast.getTextOfLatestToast())
        editQuery.setText("query")
        click(R.id.btnClose)
        assertEquals(listOf("all word", "next true", "next false", "clear"), Shadow.extract<FindShadow>(webview).finds)
        assertEquals("", editQuery.text.toString())
        assertEquals(View.VISIBLE, visibility(R.id.searchBarLyt))
        assertEquals(View.GONE, visibility(R.id.searchLyt))
    }

    @Test
    fun viewSource() {
        // With no page loaded the option does nothing. Once a page is loaded it adds
        // "view-source:", and a second click does not add the prefix again.
        clickMenu(R.id.optionViewSource)
        assertNull(shadowOf(webview).lastLoadedUrl)
        webview.loadUrl("https://example.com/")
        clickMenu(R.id.optionViewSource)
        assertEquals("view-source:https://example.com/", shadowOf(webview).lastLoadedUrl)
        clickMenu(R.id.optionViewSource)
        assertEquals("view-source:https://example.com/", shadowOf(webview).lastLoadedUrl)
    }

    @Test
    fun loadingDialog() {
        webview.loadUrl("https://example.com/")
        // Starting a page load shows a cancellable, full-width "Loading..." dialog, and finishing
        // the load hides it. show(text) replaces the title. Pages whose URL starts with
        // view-source: do not show the dialog.
        client.onPageStarted(webview, "https://example.com/", null)
        val dialog = ShadowDialog.getLatestDialog() as PleaseWaitDialog
        val title = dialog.findViewById<TextView>(R.id.title)
        assertTrue(dialog.isShowing)
        assertEquals("Loading...", title.text.toString())
        assertTrue(shadowOf(dialog).isCancelable && shadowOf(dialog).isCancelableOnTouchOutside)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.width)
        client.onPageFinished(webview, "https://example.com/")
        assertFalse(dialog.isShowing)
        dialog.show("Opening")
        assertEquals("Opening", title.text.toString())
        dialog.hide()
        webview.loadUrl("view-source:https://example.com/")
        client.onPageStarted(webview, "view-source:https://example.com/", null)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backHidesDialogThenGoesBackThenLeaves() {
        webview.loadUrl("https://example.com/")
        client.onPageStarted(webview, "https://example.com/", null)
        shadowOf(webview).setCanGoBack(true)
        // The first back press only hides the showing dialog. The next one navigates back in the
        // WebView, and back finishes the activity only when there is no history.
        activity.onBackPressed()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, shadowOf(webview).goBackInvocations)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webview).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webview).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadErrorToastsItsDescription() {
        client.onReceivedError(webview, request("https://example.com/"), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun adHostsGetAnEmptyResponse() {
        val ad = "https://pagead2.googlesyndication.com/pagead/show_ads.js"
        // For pagead2.googlesyndication.com the blocker drops one leading label at a time and
        // finds googlesyndication.com in its host set. The empty response makes read() return -1
        // at once. A null result for a host that is not blocked lets the WebView load it normally.
        // Both overloads are checked.
        assertEquals(-1, client.shouldInterceptRequest(webview, request(ad))!!.data.read())
        assertEquals(-1, client.shouldInterceptRequest(webview, ad)!!.data.read())
        assertNull(client.shouldInterceptRequest(webview, request("https://example.com/")))
        assertNull(client.shouldInterceptRequest(webview, "https://example.com/"))
    }
}
