// Stand-in for the com.monstertechno.adblocker library, which no registry here serves.
package com.monstertechno.adblocker.util

import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream

object AdBlocker {
    fun createEmptyResource() = WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
}
