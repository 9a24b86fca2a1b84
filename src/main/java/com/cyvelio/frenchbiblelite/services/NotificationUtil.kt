/*
 * Registers the notification channel that a MockNotificationData describes and returns its id for
 * building notifications. Registering an id that already exists changes at most its name and
 * description.
 */
package com.cyvelio.frenchbiblelite.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.cyvelio.frenchbiblelite.services.MockDatabase.MockNotificationData

object NotificationUtil {
    /** Makes the notification channel that the data describes (Android 8 and up) and returns its id. */
    fun createNotificationChannel(context: Context, data: MockNotificationData): String? {
        // Channels exist only from API 26, so older versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(data.channelId, data.channelName, data.channelImportance)
            channel.description = data.channelDescription
            channel.enableVibration(data.isChannelEnableVibrate)
            channel.lockscreenVisibility = data.channelLockscreenVisibility
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        // The id is returned on every version, whether or not a channel was made.
        return data.channelId
    }
}
