package com.eldavex.aathisoft.vsmart

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

class MyWebViewClient : WebViewClient(){
    /**
     * Returning false lets the WebView load the URL itself; true means it was handled here. A
     * portal URL containing "V-Smart" loads normally. tel: opens the dialer, the portal's own https
     * pages are loaded into the same view, and other http(s) links open in the browser, away from
     * the page bridge. Every other scheme is dropped.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val parsedUrl = Uri.parse(url).toString()
        val portal = parsedUrl.startsWith("https:") && Uri.parse(url).host == "portal.example"
        if (parsedUrl.contains("V-Smart") && portal) return false else {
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
                        if (portal) view.loadUrl(url)
                        else try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            ContextCompat.startActivity(view.getContext(), intent, null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        return true
    }
}
