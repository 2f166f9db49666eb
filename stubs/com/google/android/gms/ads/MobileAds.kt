// Stand-in for Google Mobile Ads, which no registry here serves: there is nothing to start.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context) {
    }
}
