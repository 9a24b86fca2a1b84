package com.cyvelio.frenchbiblelite.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    var title:String? = null
    var banner:String? = null
    var travelogue_id:String? = null
    var message:String? = null
    var url:String? = null
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // If it's a data message, extract the message and display it as a notification
        if (remoteMessage.data != null && remoteMessage.data.containsKey("title")) {
            // Keys that are missing give null. The fields are overwritten on every message.
            title = remoteMessage.data["title"]
            banner= remoteMessage.data["banner"]
            travelogue_id = remoteMessage.data["travelogue_id"]
            message = remoteMessage.data["message"]
            url = remoteMessage.data["url"]
            sendNotification(title,message,banner,travelogue_id, url)
        }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
    }

    private fun sendNotification(
        title: String?,
        message: String?,
        banner: String?,
        travelogue_id: String?,
        url: String?
    ) {
        val context = applicationContext
        val notification = CustomNotification(context)
        // A banner longer than 5 characters picks the picture layout. Otherwise the text layout is
        // used. A message without an id is shown under id "0".
        if (banner != null && banner.length > 5) {
            notification.generateBigPictureStyleNotification(
                title,
                message,
                banner,
                travelogue_id ?: "0",
                url
            )
        } else {
            notification.generateTextNotification(title, message, banner, travelogue_id ?: "0",url)
        }
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
