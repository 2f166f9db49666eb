/*
 * Base activity that other screens can extend for shared helpers: toasts, text sharing through a
 * chooser or to one fixed package, an installed-package check, and banner and interstitial ads.
 * The interstitial flow keeps at most one preloaded ad in mInterstitialAd. loadInterstitialAd must
 * run before showInterstitialAd can show anything, and each show clears the field and starts the
 * next load. Companion helpers need no activity instance: they read and write the default shared
 * preferences, send exceptions to Crashlytics, and read an asset file into one string.
 */
package com.alleto.htmlviewer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

open class MyActivity : AppCompatActivity() {

    // variables
    private var mInterstitialAd: InterstitialAd? = null

    // methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException, which is also sent to printStackTrace; a null name throws
     * NullPointerException at the !! and that exception is not caught here.
     */
    fun isPackageInstalled(packagename: String?): Boolean {
        return try {
            packageManager.getPackageInfo(packagename!!, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            printStackTrace(e)
            false
        }
    }

    fun showBannerAd() {
        // The nullable lookup lets activities whose layout has no R.id.adView call this, and the
        // call then does nothing.
        val adView = findViewById<AdView?>(R.id.adView)
        adView?.loadAd(AdRequest.Builder().build())
    }

    fun shortToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun longToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    fun share(shareMessage: String, shareWithWhatsapp: Boolean) {
        if (!shareWithWhatsapp) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // Trims every leading and trailing char at or below a space, so "  hi\n" is sent as
            // "hi".
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trim { it <= ' ' })
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, "Share with.."))
        } else {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // Restricting the intent to one package skips the chooser and opens that app directly;
            // this branch sends the message untrimmed.
            sendIntent.setPackage("com.whatsapp")
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }
    }

    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        // Loading is asynchronous: this returns at once and the callback fills or clears
        // mInterstitialAd later, so calling showInterstitialAd right away may still find nothing.
        InterstitialAd.load(this, getString( R.string.ad_unit_id_interstitial), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Clearing on failure keeps showInterstitialAd a no-op until a later load
                    // succeeds.
                    mInterstitialAd = null
                }
            }
        )
    }

    /**
     * Does nothing while no ad is loaded. A shown ad is used up, so the next one is loaded.
     */
    fun showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
            mInterstitialAd = null
            loadInterstitialAd()
        }
    }

    // static methods
    companion object {
        fun saveLongPreferences(context: Context?, strKey: String?, longValue: Long) {
            // A null context makes the save a silent no-op; commit writes synchronously, and any
            // exception is recorded rather than thrown.
            if (context != null) {
                try {
                    val editor = PreferenceManager
                            .getDefaultSharedPreferences(context).edit()
                    editor.putLong(strKey, longValue)
                    editor.commit()
                } catch (e: Exception) {
                    printStackTrace(e)
                }
            }
        }

        fun getLongPreferences(context: Context?, key: String?): Long {
            // Returns 0 when the key was never saved, so a stored 0 and a missing key look the
            // same to callers.
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0)
        }

        fun saveStringPreferences(context: Context?, strKey: String?, strValue: String?) {
            if (context != null) {
                try {
                    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                    editor.putString(strKey, strValue)
                    editor.commit()
                } catch (e: Exception) {
                    printStackTrace(e)
                }
            }
        }

        fun getStringPreferences(context: Context?, key: String?): String? {
            // Returns an empty string, not null, for a missing key.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "")
        }

        /**
         * Prints the trace locally only when recording to Crashlytics itself throws; otherwise the
         * exception goes to Crashlytics alone.
         */
        fun printStackTrace(exception: Exception) {
            try {
                FirebaseCrashlytics.getInstance().recordException(exception)
            } catch (e: Exception) {
                exception.printStackTrace()
            }
        }

        fun readFromAssetFile(context: Context, fileName: String?): String {
            val text = StringBuilder()
            var inputStream: InputStream? = null
            var inputStreamReader: InputStreamReader? = null
            var bufferedReader: BufferedReader? = null

            try {
                val assetFileManager = context.resources.assets
                // A null file name throws at the !!, the catch below handles it, and the method
                // returns an empty string.
                inputStream = assetFileManager.open(fileName!!)
                inputStreamReader = InputStreamReader(inputStream)
                bufferedReader = BufferedReader(inputStreamReader)

                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    text.append(line)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Each reader is closed only if it was created; the ones never opened are still
                // null and are skipped by the safe calls.
                try {
                    inputStreamReader?.close()
                    inputStream?.close()
                    bufferedReader?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return text.toString()
        }
    }
}
