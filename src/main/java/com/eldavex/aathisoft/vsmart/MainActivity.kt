/*
 * Hosts a full-screen WebView that loads the portal page with the device ID, a call flag, a
 * timestamp and, once it arrives, a Firebase instance token as query parameters. onCreate wires
 * the WebView to MyWebViewClient for link routing, to WebAppInterface for page scripts, and to a
 * WebChromeClient that turns page file inputs into a system chooser. The chooser stores the page's
 * callback in uploadMessage or mUploadMessage. onActivityResult later delivers the picked file to
 * that callback and clears it, so each pending callback is answered once.
 */
package com.eldavex.aathisoft.vsmart

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Request codes for the two chooser paths; they must differ so onActivityResult can tell
         * which stored callback to answer.
         */
        @JvmField
        var REQUEST_SELECT_FILE = 100
        @JvmField
        var FILECHOOSER_RESULT_CODE = 1
    }

    /**
     * Set to 1 once the token listener has loaded the page, so the fallback load at the end of
     * onCreate is skipped if the listener already ran.
     */
    var LoadUrlCalled = 0
    /**
     * Pending single-Uri callback from the openFileChooser overloads, answered under
     * FILECHOOSER_RESULT_CODE.
     */
    var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending multi-Uri callback from onShowFileChooser, answered under REQUEST_SELECT_FILE.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Empty until the token arrives, then the whole "&FCMRT=..." suffix, so it can be appended to
     * the URL unconditionally.
     */
    var fcmRT = ""

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.hide()
        // The check only warns; the WebView is still set up and the page is still requested when
        // offline.
        if (!isInternetConnected) {
            showMsgDialog("Connection Error!\nPlease check Internet connection")
        }
        findViewById<WebView>(R.id.webView).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        // Page scripts reach WebAppInterface through the global name Android, which relies on
        // JavaScript being enabled on the line above.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(this), "Android")
        findViewById<WebView>(R.id.webView).setWebViewClient(MyWebViewClient())
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            override fun onShowFileChooser(
                mWebView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
            ): Boolean {
                // A chooser request still pending from earlier gets null, so that page callback is
                // released before the new one replaces it.
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*") //set MIME type to filter
                val intent_upload = Intent(Intent.ACTION_CHOOSER)
                intent_upload.putExtra(Intent.EXTRA_INTENT, intent)
                intent_upload.putExtra(Intent.EXTRA_TITLE, "Choose image")
                intent_upload.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intent))
                // If no activity can take the chooser, the callback is dropped and false tells the
                // WebView the request was not handled; true commits to answering it later in
                // onActivityResult.
                try {
                    startActivityForResult(intent_upload, REQUEST_SELECT_FILE)
                } catch (e: Exception) {
                    uploadMessage = null
                    Toast.makeText(this@MainActivity, e.message, Toast.LENGTH_LONG).show()
                    return false
                }
                return true
            }

            // The three overloads behave the same: acceptType and capture are ignored and any file
            // type is offered.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.setType("*/*")
                startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULT_CODE
                )
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.setType("*/*")
                startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULT_CODE
                )
            }

            @Suppress("VIRTUAL_MEMBER_HIDDEN")
            fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.setType("*/*")
                startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULT_CODE
                )
            }
        })

//Loading Url
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
                if (!task.isSuccessful()) {
                    // A failed token request leaves only the fallback load below, so the page runs
                    // without FCMRT.
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token: String? = task.getResult()?.getToken()
                if (token != null) {
                    fcmRT = "&FCMRT=$token"
                }

                // The URL is rebuilt with a fresh timestamp, so the page loads a second time, now
                // carrying the token.
                val url =
                    "https://portal.example/app/index.php?e=appAndroid&did=" + deviceID + "&c=" + canCall() + "&t=" + curDateTime + fcmRT
                println(url)
                findViewById<WebView>(R.id.webView).loadUrl(url)
                LoadUrlCalled = 1
            })
        // Runs right after the listener is registered; if it has not fired yet, fcmRT is still
        // empty and this loads the page without the token.
        val url =
            "https://portal.example/app/index.php?e=appAndroid&did=" + deviceID + "&c=" + canCall() + "&t=" + curDateTime + fcmRT
        println(url)
        if (LoadUrlCalled <= 0) findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    @get:SuppressLint("HardwareIds")
    val deviceID: String
        get() {
            // ANDROID_ID, read through the WebView's context resolver and sent as the did
            // parameter.
            return Settings.Secure.getString(
                findViewById<WebView>(R.id.webView).getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
            )
        }

    /**
     * Concatenated as the c parameter, so the URL carries c=N.
     */
    fun canCall(): Char {
        // Calling is always reported as unavailable
        return 'N'
    }

    @get:SuppressLint("NewApi")
    val curDateTime: String
        get() {
            var date: String
            // From API 26 the time is formatted in UTC and the fraction is truncated to six
            // digits, so a nano-of-second of 123456789 gives 123456. Older devices use
            // SimpleDateFormat in the default time zone, where S counts milliseconds, so 123 ms
            // pads to 000123.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HH_mm_ss_SSSSSS")
                date = formatter.withZone(ZoneOffset.UTC).format(Instant.now())
            } else {
                val df: DateFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSSSSS")
                date = df.format(Date())
                println(date)
            }
            return date
        }

    fun showMsg(msg: String, view: WebView) {
        Toast.makeText(view.getContext(), msg, Toast.LENGTH_LONG).show()
    }

    fun showMsg(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    ////Testing internet connection
    private val isInternetConnected: Boolean
        private get() = isNetworkConnected(this)

    /**
     * On API 23+ only a cellular or Wi-Fi transport on the active network counts, so a network
     * with neither returns false, and null capabilities throw NullPointerException.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm?.activeNetwork
            if (network != null) {
                val networkCapability = cm?.getNetworkCapabilities(network)
                    ?: throw NullPointerException()
                return networkCapability.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapability.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI)
            }
        } else {
            val networkInfo = cm?.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }
        return false
    }

    ////End of Testing internet connection
    private fun showMsgDialog(msg: String) {
        // The dialog is not cancelable, so only its buttons close it. Cancel dismisses it, Try
        // Again reloads the page in the WebView, and Close finishes the activity.
        val alert = AlertDialog.Builder(this)
        alert.setTitle("V-Smart")
        alert.setMessage(msg).setCancelable(false)
            .setPositiveButton("Cancel") { dialog, id -> dialog.cancel() }
            .setNegativeButton("Try Again") { dialog, id ->
                findViewById<WebView>(R.id.webView).reload()
            }
            .setNeutralButton("Close") { dialog, id -> finish() }
        val alertDialog = alert.create()
        alertDialog.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(
                R.id.webView).canGoBack()) {
            // Go back one page; the key is consumed, so the activity stays open.
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // On API 21+ only REQUEST_SELECT_FILE is handled and other codes pass through silently;
        // the older path handles FILECHOOSER_RESULT_CODE and toasts for any other code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return
                // parseResult gives the picked Uris, or null when nothing was chosen; either way
                // the page callback is answered and cleared so the next chooser starts fresh.
                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        intent
                    )
                )
                uploadMessage = null
            }
        } else if (requestCode == FILECHOOSER_RESULT_CODE) {
            if (null == mUploadMessage) return
            var result: Uri? = null
            // A returned intent is enough to read its data even when resultCode is not RESULT_OK,
            // and getData may still be null.
            if (intent != null || resultCode == RESULT_OK) {
                result = intent?.getData()
            }
            mUploadMessage!!.onReceiveValue(result)
            mUploadMessage = null
        } else Toast.makeText(this, "Erro no upload de arquivo", Toast.LENGTH_LONG).show()
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.getItemId()

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
