package com.eldavex.aathisoft.vsmart

import android.content.Context
import android.webkit.JavascriptInterface
import android.widget.Toast

/** Instantiate the interface and set the context  */
class WebAppInterface(private val mContext: Context) {
    /** Show a toast from the web page  */
    @JavascriptInterface
    fun showToast(toast: String) {
        // Called from page script as Android.showToast(text), under the name registered in
        // MainActivity.
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
    }

}
