// Stand-in for Google Mobile Ads, which no registry here serves: a banner that shows no ad and
// logs each request it gets.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.i("AdView", "loadAd $request")
    }
}
