// Stand-in for Google Mobile Ads, which no registry here serves: a request carries nothing.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}
