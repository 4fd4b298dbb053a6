/*
 * Drives MainActivity's reactions to the environment: the offline dialog, the options menu, the
 * back key against WebView history, and binding of the declared messaging service. Each test
 * starts a fresh activity with launch(). setTransports changes what the active network reports, so
 * it must run before launch() for the check made at start-up to see it.
 */
package com.eldavex.aathisoft.vsmart

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Replaces the active network's capabilities with a set holding only the given transports;
     * with no arguments the set is empty.
     */
    private fun setTransports(vararg transports: Int) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun offlineDialogOnlyWithoutWifiOrCellular() {
        // Wi-Fi alone counts as online, so no dialog appears.
        setTransports(NetworkCapabilities.TRANSPORT_WIFI)
        launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Ethernet is neither Wi-Fi nor cellular, so the same start now shows the dialog.
        setTransports(NetworkCapabilities.TRANSPORT_ETHERNET)
        val activity = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("V-Smart", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.startsWith("Connection Error!"))
        // The positive button is labelled Cancel and the negative Try Again; the test pins these
        // labels to these buttons as they stand.
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Try Again", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        val webView = activity.findViewById<WebView>(R.id.webView)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling the main looper runs the work posted by the click before its effect is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Try Again reloads the page exactly once and keeps the activity open.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertFalse(activity.isFinishing)
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Close is the only button here that finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun optionsMenuHasSettings() {
        val activity = launch()
        // RoboMenu lets the menu be filled without a window or action bar.
        val menu = RoboMenu(activity)
        assertTrue(activity.onCreateOptionsMenu(menu))
        assertEquals(1, menu.size())
        assertEquals("Settings", menu.getItem(0).title)
        // True means the activity consumed the Settings item itself.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)))
    }

    @Test
    fun backGoesBackInThePageThenLeaves() {
        val activity = launch()
        val webView = activity.findViewById<WebView>(R.id.webView)
        shadowOf(webView).pushEntryToHistory("https://portal.example/app/one.php")
        shadowOf(webView).pushEntryToHistory("https://portal.example/app/two.php")
        // Both key-down and key-up are sent so the activity sees a full press.
        val pressBack = {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        pressBack()
        // With history, back calls goBack once; two pushed entries leave one, so nothing remains
        // to go back to.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(webView.canGoBack())
        assertFalse(activity.isFinishing)
        // Without history, back finishes the activity.
        pressBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun declaredMessagingServiceBinds() {
        val app = RuntimeEnvironment.getApplication()
        // getServiceInfo throws if the manifest does not declare the service, so this also checks
        // the declaration.
        val info = app.packageManager.getServiceInfo(ComponentName(app, FirebaseMessagingService::class.java), 0)
        val intent = Intent().setClassName(app, info.name)
        val service = Robolectric.buildService(FirebaseMessagingService::class.java, intent).create().get()
        // A non-null binder shows the service can be bound.
        assertNotNull(service.onBind(intent))
    }
}
