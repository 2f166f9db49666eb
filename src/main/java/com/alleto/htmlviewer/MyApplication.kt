/*
 * Application class that sets up process-wide services before any activity runs: multidex support,
 * the mobile ads SDK, and a Firebase Analytics instance kept in the companion. The companion
 * helpers read that instance, so onCreate must have run before logEvent or setScreen is called, or
 * the !! throws NullPointerException.
 */
package com.alleto.htmlviewer

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MyApplication : MultiDexApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Tags every analytics report from this install with a fixed version value.
        mFirebaseAnalytics!!.setUserProperty("AppVersion", "7")
    }

    companion object {
        private val TAG = MyApplication::class.java.name

        private var mFirebaseAnalytics: FirebaseAnalytics? = null

        fun logEvent(activity: Activity, event: String?, info: String?) {
            val bundle = Bundle()
            // Each event records whether a connected network was present when it was logged; info
            // is added only when it is neither null nor empty.
            bundle.putBoolean("isOnline", isNetworkAvailable(activity))
            if (!TextUtils.isEmpty(info)) {
                bundle.putString("info", info)
            }

            mFirebaseAnalytics!!.logEvent(event!!, bundle)
        }

        fun setScreen(activity: Activity?, screen: String?) {
            mFirebaseAnalytics!!.setCurrentScreen(activity!!, screen, null)
        }

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // False both when there is no active network and when one exists but is not connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        fun printStackTrace(e: Exception) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // Unlike the helper in MyActivity, this always prints the trace as well as recording
            // it.
            crashlytics.recordException(e)
            e.printStackTrace()
        }
    }
}
