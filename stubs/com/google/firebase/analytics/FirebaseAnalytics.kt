// Stand-in for Firebase Analytics, which no registry here serves: writes each user property,
// event with its parameters and screen to Logcat.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "property $name=$value")
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "event $name ${params?.keySet()?.associateWith { params.get(it) }}")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i(TAG, "screen $screenName in ${activity.javaClass.simpleName}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
