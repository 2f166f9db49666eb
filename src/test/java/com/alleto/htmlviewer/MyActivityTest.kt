/*
 * Checks the helpers that MainActivity inherits from MyActivity, and the static helpers on
 * MyActivity and MyApplication: ads, sharing, package lookup, preferences, asset reading, toasts,
 * analytics and crash reporting. Their effects are read from started intents, toasts,
 * SharedPreferences, Logcat lines written under the AdView, FirebaseAnalytics and
 * FirebaseCrashlytics tags, and text captured from System.err.
 */
package com.alleto.htmlviewer

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class MyActivityTest {
    /**
     * A fresh activity per test method.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** What the block prints to System.err. */
    private fun printed(block: () -> Unit): String {
        val err = System.err
        val out = ByteArrayOutputStream()
        System.setErr(PrintStream(out, true))
        try {
            block()
        } finally {
            System.setErr(err)
        }
        return out.toString()
    }

    @Test
    fun adsLoadAndShowWithoutAnAdServed() {
        // InterstitialAd.load reports failure at once and logs nothing, so showing with no ad must
        // not throw. The single loadAd line comes from the banner.
        activity.loadInterstitialAd()
        activity.showInterstitialAd()
        activity.showBannerAd()
        assertEquals(1, logs("AdView").count { it.startsWith("loadAd") })
    }

    @Test
    fun shareThroughChooserOrWhatsapp() {
        // The chooser path trims the text to "hello". The "com.whatsapp" path sends it untrimmed
        // and targets that package.
        activity.share("  hello \n", false)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT))
        activity.share(" hello ", true)
        val whatsapp = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, whatsapp.action)
        assertEquals("com.whatsapp", whatsapp.`package`)
        assertEquals(" hello ", whatsapp.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun isPackageInstalled() {
        // A missing package gives false and records one exception.
        assertTrue(activity.isPackageInstalled(activity.packageName))
        assertFalse(activity.isPackageInstalled("com.whatsapp"))
        assertEquals(1, logs("FirebaseCrashlytics").size)
    }

    @Test
    fun preferences() {
        // Keys that were never written read as 0 and "".
        assertEquals(0L, MyActivity.getLongPreferences(activity, "visits"))
        assertEquals("", MyActivity.getStringPreferences(activity, "last"))
        MyActivity.saveLongPreferences(activity, "visits", 3)
        MyActivity.saveStringPreferences(activity, "last", "https://example.com/")
        // A null context is ignored without throwing, so the stored value stays 3.
        MyActivity.saveLongPreferences(null, "visits", 4)
        assertEquals(3L, MyActivity.getLongPreferences(activity, "visits"))
        assertEquals("https://example.com/", MyActivity.getStringPreferences(activity, "last"))
    }

    @Test
    fun readFromAssetFile() {
        assertEquals("", printed { assertEquals("ab", MyActivity.readFromAssetFile(activity, "two_lines.txt")) })
        // A missing asset gives "" and prints its stack trace to System.err.
        assertTrue(printed { assertEquals("", MyActivity.readFromAssetFile(activity, "missing.txt")) }.isNotEmpty())
    }

    @Test
    fun toasts() {
        activity.shortToast("short")
        assertEquals("short", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        activity.longToast("long")
        assertEquals("long", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun analyticsAndCrashReports() {
        // An empty info adds no "info" parameter, while "page" adds info=page. Each event carries
        // isOnline.
        MyApplication.logEvent(activity, "open", "")
        MyApplication.logEvent(activity, "open", "page")
        MyApplication.setScreen(activity, "main")
        val events = logs("FirebaseAnalytics").filter { it.startsWith("event open") }
        assertTrue(events[0].contains("isOnline=true") && !events[0].contains("info"))
        assertTrue(events[1].contains("isOnline=true") && events[1].contains("info=page"))
        assertTrue(logs("FirebaseAnalytics").any { it.startsWith("screen main") })
        assertTrue(printed { MyApplication.printStackTrace(Exception("app")) }.contains("app"))
        // Together the two printStackTrace calls leave two crash records.
        MyActivity.printStackTrace(Exception("activity"))
        assertEquals(2, logs("FirebaseCrashlytics").size)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, isNetworkAvailable reports false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(MyApplication.isNetworkAvailable(activity))
    }
}
