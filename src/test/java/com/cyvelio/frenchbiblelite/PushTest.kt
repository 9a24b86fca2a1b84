package com.cyvelio.frenchbiblelite

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.cyvelio.frenchbiblelite.services.MyFirebaseMessagingService
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A data message delivered to the messaging service becomes a notification that opens the splash. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val notifications get() = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
    private val manager get() = shadowOf(notifications)

    private fun deliver(vararg data: Pair<String, String>) {
        val intent = Intent().apply { data.forEach { (k, v) -> putExtra(k, v) } }
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        settle(2500)
    }

    private fun style(notification: Notification) = notification.extras.getString(Notification.EXTRA_TEMPLATE)

    private fun tap(notification: Notification) = shadowOf(notification.contentIntent).savedIntents.last()

    @Test
    fun messageWithABannerBecomesAPictureNotificationThatOpensTheSplashWithItsUrl() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = png()
        }
        deliver("title" to "Verset", "message" to "Lisez Jean 3", "banner" to "${server.url("/b.png")}", "travelogue_id" to "7", "url" to "https://example.com/j3")
        val notification = manager.getNotification(7)
        assertEquals("android.app.Notification\$BigPictureStyle", style(notification))
        assertEquals("channel_social_1", notification.channelId)
        assertEquals("Travelogues", notifications.getNotificationChannel("channel_social_1").name)
        val tap = tap(notification)
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        assertEquals(listOf("7", "Verset", "https://example.com/j3"), listOf("id", "title", "url").map { tap.getStringExtra(it) })
        server.shutdown()
    }

    @Test
    fun messageWithoutABannerBecomesATextNotificationAndOneWithoutATitleNone() {
        deliver("title" to "Verset", "message" to "Lisez", "banner" to "none", "travelogue_id" to "8", "url" to "http:")
        val notification = manager.getNotification(8)
        assertEquals("android.app.Notification\$BigTextStyle", style(notification))
        assertFalse(tap(notification).hasExtra("url"))
        deliver("title" to "Suite", "message" to "Lisez", "travelogue_id" to "10")
        assertEquals("8", tap(notification).getStringExtra("id"))
        deliver("title" to "Sans id", "message" to "Lisez")
        assertEquals("Sans id", manager.getNotification(0).extras.getString(Notification.EXTRA_TITLE))

        deliver("message" to "Lisez", "travelogue_id" to "9")
        assertNull(manager.getNotification(9))
    }
}
