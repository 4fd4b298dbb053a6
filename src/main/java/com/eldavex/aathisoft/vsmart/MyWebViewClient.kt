package com.eldavex.aathisoft.vsmart

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

class MyWebViewClient : WebViewClient(){
    /**
     * Returning false lets the WebView load the URL itself; true means it was handled here. Any
     * URL containing "V-Smart" loads normally. tel: opens the dialer, and http(s) is loaded into
     * the same view. Every other scheme is dropped.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val afterVal = Uri.parse(url).toString()
        if (afterVal.contains("V-Smart")) return false else {
            if (url.toString().startsWith("tel:")) {
                try {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    if (view != null) {
                        if (view.getContext() != null) {
                            ContextCompat.startActivity(view.getContext(), intent, null)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (url.toString().startsWith("http:") || url.toString().startsWith("https:")) {
                if (url != null) {
                    if (view != null) {
                        // Loading into the same view keeps navigation inside the app.
                        view.loadUrl(url)
                    }
                }
            }
        }
        return true
    }
}
