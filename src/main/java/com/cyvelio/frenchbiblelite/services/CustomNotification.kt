/*
 * Turns an incoming message's title, description, banner link, id and optional url into a system
 * notification that opens SplashScreenActivity with those values as extras. The picture variant
 * loads the banner through Glide and posts from Glide's callback, falling back to a text layout
 * when loading or building fails, while the text variant posts at once. Both parse the id into
 * notif_id and use it as both the PendingIntent request code and the notification id. Both take
 * their channel from the MockDatabase sample data through NotificationUtil. getBitmapFromURL
 * separately fetches an image over HTTP and returns null on I/O failure.
 */
package com.cyvelio.frenchbiblelite.services

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigPictureStyle
import androidx.core.app.NotificationCompat.BigTextStyle
import androidx.core.app.NotificationCompat.Builder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.SplashScreenActivity
import com.cyvelio.frenchbiblelite.services.MockDatabase.BigPictureStyleSocialAppData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class CustomNotification(var context: Context) {
    /**
     * Overwritten by every generate call; the Glide callbacks read this field when they run.
     */
    var notif_id = 0
    var GROUP_NAME = "DEFAULT"
    var GROUP_NAME2 = "DEFAULT2"
    fun generateBigPictureStyleNotification(title: String?,
                                                   description: String?,
                                                   banner: String?,
                                                   travelogue_id: String,
                                                   url: String?
                                            ) {
        // toInt() throws NumberFormatException for an id that is not a decimal Int, so the id must
        // be digits within Int range; for example "9544" becomes notification id 9544.
        notif_id = travelogue_id.toInt()
        Log.d("TAG", "generateBigPictureStyleNotification()")
        // Objects
        val sampleNotification: BigPictureStyleSocialAppData? =
            MockDatabase.bigPictureStyleData
        // Notification Channel ID
        val channelId = NotificationUtil.createNotificationChannel(context, sampleNotification!!)
        // Blocks the calling thread until the HTTP download and decode finish.
        val bitmap = getBitmapFromURL(banner)

        val style = BigPictureStyle()
            .bigPicture(bitmap)
            .setBigContentTitle(title)
            .setSummaryText(description)
        // Either branch targets SplashScreenActivity, so the id changes only the extras and the
        // request code.
        val intent: Intent = if (travelogue_id.equals("9544")) {
            Intent(context,  SplashScreenActivity::class.java)
        } else {
            Intent(context,  SplashScreenActivity::class.java)
        }
        intent.putExtra("id", travelogue_id)
        if (url != null && url.length > 5) intent.putExtra("url", url)
        intent.putExtra("title",title)
        val stackBuilder = TaskStackBuilder.create(context)
        // Also adds any parent activities declared for SplashScreenActivity, so Back from it
        // follows that stack.
        stackBuilder.addNextIntentWithParentStack(intent)

         // The notification id is the request code, so each notification keeps its own
         // PendingIntent and extras; a later message with the same id updates them.
         // FLAG_IMMUTABLE keeps the extras from being changed by whoever fires it.
         var resultPendingIntent: PendingIntent? = stackBuilder.getPendingIntent(
            notif_id,
            FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
        )

        // Glide fetches the banner asynchronously, and the notification is posted from whichever
        // callback fires, so nothing appears until the load ends.
        Glide.with(context)
            .asBitmap()
            .load(banner)
            .into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // If building or posting the picture layout throws, the catch posts the text
                    // layout under the same id instead.
                    try {
                        // setLargeIcon shows the banner as the collapsed thumbnail;
                        // bigLargeIcon(null) hides it in the expanded view so the image is not
                        // shown twice.
                        val notificationBuilder: NotificationCompat.Builder =
                            Builder(context, channelId!!)
                                .setSmallIcon (R.drawable.ic_app_notification)
                                .setContentTitle(title)
                                .setContentText(description)
                                .setLargeIcon(resource)
                                .addAction(R.mipmap.ic_launcher_, "Open App", resultPendingIntent)
                                .setContentIntent(resultPendingIntent)
                                .setAutoCancel(true)
                                .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.brown))
                                .setStyle(BigPictureStyle().bigPicture(resource).bigLargeIcon(null as Bitmap?))
                        val notificationManager = NotificationManagerCompat.from(context)
                        // Posting with an id that is already showing replaces that notification,
                        // so repeated messages for one id do not stack.
                        notificationManager.notify(notif_id, notificationBuilder.build())

                    } catch (e: Exception) {
                        val notificationBuilder: NotificationCompat.Builder =
                            Builder(context, channelId!!)
                                .setSmallIcon (R.drawable.ic_app_notification)
                                .setContentTitle(title)
                                .setContentText(description)
                                 .addAction(R.mipmap.ic_launcher_, "Open App", resultPendingIntent)
                                .setContentIntent(resultPendingIntent)
                                .setAutoCancel(true)
                                .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.brown))
                                .setStyle(
                                    BigTextStyle().bigText(description)
                                        .setBigContentTitle(title).setSummaryText(description)
                                )
                        val notificationManager = NotificationManagerCompat.from(context)
                        notificationManager.notify(notif_id, notificationBuilder.build())
                    }
                }

                // This target keeps no field referencing the Bitmap, so there is nothing to
                // release when Glide clears it.
                override fun onLoadCleared(placeholder: Drawable?) {}
                // A failed load still shows the message, using the same text layout as the catch
                // branch.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    val notificationBuilder: NotificationCompat.Builder =
                        Builder(context, channelId!!)
                            .setSmallIcon (R.drawable.ic_app_notification)
                            .setContentTitle(title)
                            .setContentText(description)
                            .addAction(R.mipmap.ic_launcher_, "Open App", resultPendingIntent)
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.brown))
                            .setStyle(
                                BigTextStyle().bigText(description)
                                    .setBigContentTitle(title).setSummaryText(description)
                            )
                    val notificationManager = NotificationManagerCompat.from(context)
                    notificationManager.notify(notif_id, notificationBuilder.build())
                }
            })
    }

    companion object {
        /**
         * Opens the connection, decodes the body with BitmapFactory and returns null on any
         * IOException; decodeStream also returns null for data it cannot decode.
         */
        fun getBitmapFromURL(src: String?):  Bitmap ? {
            return try {
                val url = URL(src)
                val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
                connection.setDoInput(true)
                connection.connect()
                val input: InputStream = connection.getInputStream()
                // use closes the stream even if decoding throws; the connection is then released
                // by disconnect.
                val myBitmap: Bitmap? = input.use { BitmapFactory.decodeStream(it) }
                connection.disconnect()
                myBitmap
            } catch (e: IOException) {
                null
            }
        }
    }

    // TEXT NOTIFICATION #########################################################################
    fun generateTextNotification(title: String?, description: String?, banner: String?, travelogue_id: String, url: String?) {
        // Same id rule as the picture variant: a non-numeric id throws before anything is posted.
        notif_id = travelogue_id.toInt()
        // Objects
        val sampleNotification: BigPictureStyleSocialAppData? =
            MockDatabase.bigPictureStyleData
        // Notification Channel ID
        val channelId = NotificationUtil.createNotificationChannel(context, sampleNotification!!)
        val notificationBuilder: NotificationCompat.Builder

        // set style
        val textStyle = BigTextStyle()
            .setBigContentTitle(title)
            .setSummaryText(description)

        val intent: Intent = if (travelogue_id.equals("9544")) {
            Intent(context,  SplashScreenActivity::class.java)
        } else {
            Intent(context,  SplashScreenActivity::class.java)
        }
        intent.putExtra("id", travelogue_id)
        intent.putExtra("title", title)
        // Same rule as the picture variant: only urls longer than 5 characters are passed on.
        if(url!=null && url.length>5)
            intent.putExtra("url", url)
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(intent)

        // Flag Immutable
        val resultPendingIntent = stackBuilder.getPendingIntent(
            notif_id,
            FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
        )

        // No download happens on this path, so the notification is built and posted immediately.
        notificationBuilder = Builder(context, channelId!!)
                .setSmallIcon (R.drawable.ic_app_notification)
                .setContentTitle(title)
                .setContentText(description)
                .addAction(R.mipmap.ic_launcher_, "Open App", resultPendingIntent)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.brown))
                .setStyle(
                    BigTextStyle().bigText(description)
                        .setBigContentTitle(title).setSummaryText(description)
                )
        val notificationManager = NotificationManagerCompat.from(context)
        // The id decides replacement: a later message with the same id overwrites this one.
        notificationManager.notify(notif_id, notificationBuilder.build())
    }
}
