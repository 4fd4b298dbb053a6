/*
 * A bound service whose onBind hands each caller a new, plain Binder.
 */
package com.eldavex.aathisoft.vsmart

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent): IBinder {
        return Binder()
    }
}
