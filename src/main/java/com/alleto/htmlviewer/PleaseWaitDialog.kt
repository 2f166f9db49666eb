/*
 * Borderless dialog that shows one line of text as a waiting message, as wide as the screen and as
 * tall as its content. The caller's text is kept in titleString and copied into the bound TextView
 * whenever that view exists, so show(strTitle) can change the text on every showing.
 */
package com.alleto.htmlviewer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.alleto.htmlviewer.databinding.PleaseWaitBinding

/**
 * The context must be non-null; the !! throws before the dialog is built otherwise.
 */
class PleaseWaitDialog(context: Context?, private var titleString: String) : Dialog(context!!) {
    private var binding: PleaseWaitBinding? = null

    /**
     * Null until onCreate binds the layout; show checks it to know whether the view exists yet.
     */
    private var title: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = PleaseWaitBinding.inflate(
                layoutInflater)
        setContentView(binding!!.root)
        title = binding!!.title
        // On the first show, show(strTitle) stores the title before super.show() runs onCreate, so
        // the newest title appears; later shows set it through title.
        binding!!.title.text = titleString
    }

    fun show(strTitle: String) {
        titleString = strTitle
        if (null != title) {
            title!!.text = titleString
        }

        super.show()
    }

    fun dismissProperties() {
        // Lets the user dismiss the dialog with the back button or with a touch outside it.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    override fun onStart() {
        super.onStart()
        if (window != null) {
            // Set in onStart, after super.onStart, so the full width replaces the default dialog
            // width each time the dialog starts.
            window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
}
