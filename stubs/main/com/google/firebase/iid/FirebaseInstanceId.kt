// Stand-in for Firebase's instance-ID service. The real token is issued by Google Play services
// and Google's servers, which cannot run here; this one is made at random for the app instance
// and handed over through a real play-services Task. Only the members MainActivity calls.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val result = InstanceIdResult(UUID.randomUUID().toString())

    fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(result)

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}

class InstanceIdResult(private val token: String) {
    fun getToken(): String = token
}
