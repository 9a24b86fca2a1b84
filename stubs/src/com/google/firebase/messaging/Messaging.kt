// Stand-in for the Firebase Messaging SDK (not served here): topic subscriptions kept in memory,
// data messages delivered to the service as the String extras of its start Intent.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.Executors

class FirebaseMessaging private constructor() {
    private val subscribed = mutableSetOf<String>()
    val topics: Set<String> get() = subscribed

    fun subscribeToTopic(topic: String) {
        subscribed += topic
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

class RemoteMessage(val data: Map<String, String>)

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(s: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        val data = extras?.keySet()?.mapNotNull { k -> extras.getString(k)?.let { k to it } }?.toMap().orEmpty()
        executor.execute {
            onMessageReceived(RemoteMessage(data))
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
