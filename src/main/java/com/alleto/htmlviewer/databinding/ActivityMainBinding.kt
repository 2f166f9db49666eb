package com.alleto.htmlviewer.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.alleto.htmlviewer.R

/**
 * The view binding that the Android build makes from res/layout/activity_main.xml, with the views
 * that the code reads.
 */
class ActivityMainBinding private constructor(val root: View) {
    val webview: WebView = root.findViewById(R.id.webview)
    val editQuery: EditText = root.findViewById(R.id.editQuery)
    val editSearch: EditText = root.findViewById(R.id.editSearch)

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            return ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
        }
    }
}
