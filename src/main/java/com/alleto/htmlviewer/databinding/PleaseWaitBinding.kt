package com.alleto.htmlviewer.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.alleto.htmlviewer.R

/**
 * The view binding that the Android build makes from res/layout/please_wait.xml, with the views
 * that the code reads.
 */
class PleaseWaitBinding private constructor(val root: View) {
    val title: TextView = root.findViewById(R.id.title)

    companion object {
        fun inflate(inflater: LayoutInflater): PleaseWaitBinding {
            return PleaseWaitBinding(inflater.inflate(R.layout.please_wait, null, false))
        }
    }
}
