// Stand-in for the device's WebView provider behind WebChromeClient.FileChooserParams.parseResult,
// which Robolectric lacks (there the call throws UnsupportedOperationException). As the platform
// documents it: the result's data URI in an array for RESULT_OK, else null. Registered for every
// test and the start in robolectric.properties.
package webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? {
            val uri = data?.data
            return if (resultCode == Activity.RESULT_OK && uri != null) arrayOf(uri) else null
        }
    }
}
