package com.eldavex.aathisoft.vsmart

import android.app.Service
import android.content.Intent
import android.os.IBinder

class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }
}
