/*
 * Tests the page-facing hooks MainActivity installs on its WebView, read back through Robolectric
 * shadows: the JavaScript interface, the WebViewClient's URL routing and the WebChromeClient's
 * file chooser. The activity and WebView are lazy, so a test launches only when it first touches
 * them, and JUnit's fresh instance per test gives each test its own launch.
 */
package com.eldavex.aathisoft.vsmart

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The page's jobs, through the clients and interface that MainActivity gives its WebView. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val activity by lazy { launch() }
    private val webView by lazy { activity.findViewById<WebView>(R.id.webView)!! }

    @Test
    fun pageScriptShowsToast() {
        (shadowOf(webView).getJavascriptInterface("Android") as WebAppInterface).showToast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksAreRouted() {
        val client = shadowOf(webView).webViewClient
        val portal = shadowOf(webView).lastLoadedUrl
        // A portal path containing /V-Smart returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://portal.example/V-Smart/home"))
        // mailto is consumed but neither loads a page nor starts an activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@portal.example"))
        assertEquals(portal, shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)

        // tel links open the dialer with the same URI rather than calling.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100", dial.dataString)

        // Other https pages on the portal host are consumed and loaded into this WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://portal.example/app/news.php"))
        assertEquals("https://portal.example/app/news.php", shadowOf(webView).lastLoadedUrl)
        // A different host, even with a /V-Smart path, or plain http on the portal host, opens an
        // outside viewer instead.
        for (site in listOf("https://other.example/news", "https://other.example/V-Smart", "http://portal.example/news")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, site))
            val browse = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browse.action)
            assertEquals(site, browse.dataString)
        }
        // None of the outside links changed the page.
        assertEquals("https://portal.example/app/news.php", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun fileChooserAnswersThePage() {
        val chrome = shadowOf(webView).webChromeClient
        val answers = mutableListOf<List<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it?.toList()) }
        assertTrue(chrome.onShowFileChooser(webView, callback, null))
        // A second request while one is pending answers the first with null, so only one entry
        // exists after two calls.
        assertTrue(chrome.onShowFileChooser(webView, callback, null))
        assertEquals(listOf(null), answers)

        val started = shadowOf(activity).nextStartedActivityForResult
        // Request code 100 ties the chooser's result back to the pending callback.
        assertEquals(100, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        assertEquals("Choose image", started.intent.getStringExtra(Intent.EXTRA_TITLE))
        val pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals("*/*", pick.type)

        val uri = Uri.parse("content://media/external/images/1")
        // parseResult (see ShadowFileChooserParams) turns RESULT_OK with data into a one-item
        // array, so the callback gets [uri].
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(null, listOf(uri)), answers)
        chrome.onShowFileChooser(webView, callback, null)
        // A cancelled chooser answers null, appended as the third entry.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null, listOf(uri), null), answers)
    }
}
