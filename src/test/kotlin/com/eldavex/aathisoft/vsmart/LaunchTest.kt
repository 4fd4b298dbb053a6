/*
 * Checks that starting the app through its manifest launcher entry ends with MainActivity loading
 * a portal URL built from the device ID, a timestamp and the messaging token. The shared launch()
 * helper, which the other test classes also use, must write ANDROID_ID into secure settings before
 * the activity is created. The test then matches the loaded URL against one pattern and checks the
 * timestamp, the hidden action bar and JavaScript.
 */
package com.eldavex.aathisoft.vsmart

import android.app.Activity
import android.provider.Settings
import android.webkit.WebView
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The ID that launch() writes and the URL pattern expects, so both read the same value.
 */
const val ANDROID_ID = "0123456789abcdef"

/** Starts the app as a launcher does: the manifest's launcher entry, on a device with an ANDROID_ID. */
fun launch(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    // Written before setup(), which runs the lifecycle that builds and loads the URL.
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
    // The !! fails the run if the manifest declares no launcher entry.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    // The cast fails if the launcher entry names any activity other than MainActivity.
    return Robolectric.buildActivity(activityClass, intent).setup().get() as MainActivity
}

/** The start: launches MainActivity, which prints the portal URL that it loads. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchLoadsThePortal() {
        val activity = launch()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // getInstance returns one shared object whose token is fixed when it is built, so this
        // equals any token read earlier in the process.
        val token = FirebaseInstanceId.getInstance().getInstanceId().result!!.getToken()
        val url = shadowOf(webView).lastLoadedUrl
        // The query keys must appear in exactly this order, and matchEntire rejects any extra
        // text; the token is escaped because it is compared literally.
        val match = Regex(
            "https://portal\\.example/app/index\\.php\\?e=appAndroid&did=$ANDROID_ID&c=N" +
                "&t=(\\d{8}_\\d{2}_\\d{2}_\\d{2}_\\d{6})&FCMRT=" + Regex.escape(token)
        ).matchEntire(url)!!
        // Eight date digits, then hour, minute and second as two-digit fields, then six digits
        // read as microseconds.
        val t = LocalDateTime.parse(match.groupValues[1], DateTimeFormatter.ofPattern("yyyyMMdd_HH_mm_ss_SSSSSS"))
        // Read as UTC and accepted within a minute either way, since abs() lets the stamp be
        // slightly ahead of the test's clock.
        assertTrue(Duration.between(t.toInstant(ZoneOffset.UTC), Instant.now()).abs() < Duration.ofMinutes(1))
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(webView.settings.javaScriptEnabled)
    }
}
