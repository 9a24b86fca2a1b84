/*
 * Holds one process-wide, nullable NotificationCompat.Builder that stays null until code assigns
 * it.
 */
package com.cyvelio.frenchbiblelite.services

import androidx.core.app.NotificationCompat

object GlobalNotificationBuilder {
    var notificationCompatBuilderInstance: NotificationCompat.Builder? = null
}
