/*
 * Supplies one fixed set of notification and channel settings as a lazily built singleton, which
 * CustomNotification reads to create its channel. A helper also turns a resource id into an
 * android.resource URI. MockNotificationData holds the fields with protected setters, so only
 * subclasses such as BigPictureStyleSocialAppData can fill them, which that class does once in its
 * init block.
 */
package com.cyvelio.frenchbiblelite.services

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import androidx.core.app.NotificationCompat

object MockDatabase {
    val bigPictureStyleData: BigPictureStyleSocialAppData?
        get() = BigPictureStyleSocialAppData.instance

    class BigPictureStyleSocialAppData private constructor() :
        MockNotificationData() {
        override fun toString(): String {
            return "$contentTitle - $contentText"
        }

        companion object {
            private var sInstance: BigPictureStyleSocialAppData? = null

            /**
             * Checks first without a lock, and only takes the synchronized getter while sInstance
             * is null; that getter checks again under the lock, so racing threads construct only
             * one instance.
             */
            val instance: BigPictureStyleSocialAppData?
                get() {
                    if (sInstance == null) {
                        sInstance =
                            sync
                    }
                    return sInstance
                }

            @get:Synchronized
            private val sync: BigPictureStyleSocialAppData?
                private get() {
                    if (sInstance == null) {
                        sInstance = BigPictureStyleSocialAppData()
                    }
                    return sInstance
                }
        }

        /**
         * Nothing outside subclasses can set these, so every caller sees exactly these values.
         */
        init {
            contentTitle = "Bob's favorites"
            contentText = "[Picture] Like my shot of Earth?"
            mPriority = NotificationCompat.PRIORITY_HIGH
            channelId = "channel_social_1"
            channelName = "Travelogues"
            channelDescription = "Sample Social Notifications"
            channelImportance = NotificationManager.IMPORTANCE_HIGH
            isChannelEnableVibrate = true
            channelLockscreenVisibility = Notification.VISIBILITY_PRIVATE
        }
    }

    fun resourceToUri(context: Context, resID: Int): Uri {
        val uri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.resources.getResourcePackageName(resID)
                    + '/' + context.resources.getResourceTypeName(resID)
                    + '/' + context.resources.getResourceEntryName(resID))
        return uri
    }

    abstract class MockNotificationData {
        var contentTitle: String? = null
            protected set
        var contentText: String? = null
            protected set
        /**
         * No public getter exists, so code outside subclasses cannot read the priority.
         */
        protected var mPriority = 0
        var channelId: String? = null
            protected set
        var channelName: CharSequence? = null
            protected set
        var channelDescription: String? = null
            protected set
        var channelImportance = 0
            protected set
        var isChannelEnableVibrate = false
            protected set
        var channelLockscreenVisibility = 0
            protected set
    }
}
