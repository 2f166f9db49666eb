// Stand-in for Firebase Crashlytics, which no registry here serves: writes each recorded
// exception to Logcat.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "recorded", throwable)
    }

    companion object {
        fun getInstance() = FirebaseCrashlytics()
    }
}
