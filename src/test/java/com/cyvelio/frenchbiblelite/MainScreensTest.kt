/*
 * Robolectric tests for the splash, MainActivity and HomeFragment, each starting from freshInstall
 * in setUp. Helpers start the main activity, reach Home through the nav host's child fragments,
 * and write settings rows straight to the DAO. Network cases queue replies on a MockWebServer in
 * the order the app requests them: first the verse JSON, then the image it names. Results are read
 * back from the database, from Preferencemanager, and from Robolectric's records of started
 * activities, toasts and dialogs.
 */
package com.cyvelio.frenchbiblelite

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.frenchbiblelite.chapters.ChaptersActivity
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.misc.Preferencemanager
import com.cyvelio.frenchbiblelite.ui.MainActivity
import com.cyvelio.frenchbiblelite.ui.home.HomeFragment
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.concurrent.TimeUnit

/** The splash, the main screen and Home. */
@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    /**
     * A getter, so every use fetches the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The day of the month as a number, such as 7, which is the key of the daily_verse row for
     * today.
     */
    private val today get() = SimpleDateFormat("dd").format(Date()).toInt()

    @Before
    fun setUp() = freshInstall()

    /**
     * The default empty Intent carries no url extra.
     */
    private fun main(intent: Intent = Intent()) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }

    /**
     * Home is the first child of the nav host; the cast fails if another destination is there.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment_activity_main)!!.childFragmentManager.fragments[0] as HomeFragment

    /**
     * Each call REPLACE-inserts settingsId 1, so it replaces the row. adDate is milliseconds as
     * text, or "" for none.
     */
    private fun settings(adStatus: Int = 1, adDate: String = "") =
        io { dao().insertSettings(AppSettings().apply { this.adStatus = adStatus; this.adDate = adDate }) }

    /**
     * Returns the extras in key order, with null for a missing key.
     */
    private fun extras(intent: Intent, vararg keys: String) = keys.map { intent.getStringExtra(it) }

    @Test
    fun splashOpensMainScreenAfterTwoSecondsPassingOnlyAnHttpUrl() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent().putExtra("url", "https://example.com/a")).setup().get()
        // Nothing starts before the looper advances, so the handover is delayed.
        assertNull(shadowOf(app).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("https://example.com/a", next.getStringExtra("url"))
        assertTrue(splash.isFinishing)
        // The splash subscribes to exactly this one messaging topic.
        assertEquals(setOf("FrenchBible12"), FirebaseMessaging.getInstance().topics)

        // A url whose scheme is not http or https is not passed on.
        Robolectric.buildActivity(SplashScreenActivity::class.java, Intent().putExtra("url", "market://a")).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(shadowOf(app).nextStartedActivity.hasExtra("url"))
    }

    @Test
    fun mainScreenOpensTheUrlAndShowsTheBannerOnlyWhenBothFlagsAllowIt() {
        settings(adStatus = 1)
        // The database allows ads but the preference does not, so the banner must stay hidden.
        Preferencemanager(app).adStatus = "0"
        val main = main(Intent().putExtra("url", "https://example.com/a"))
        // The url extra is opened with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_view).visibility)

        Preferencemanager(app).adStatus = "1"
        // With both flags at 1, a newly started main screen shows the banner.
        assertEquals(View.VISIBLE, main().findViewById<View>(R.id.ad_view).visibility)
        // Changing the row to 0 hides the banner of the screen already open, because the settings
        // LiveData re-emits.
        settings(adStatus = 0, adDate = "${System.currentTimeMillis()}")
        settle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_view).visibility)
    }

    @Test
    fun adsComeBackThreeHoursAfterAReward() {
        // 179 minutes is short of three hours, so adStatus stays 0.
        settings(adStatus = 0, adDate = "${System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(179)}")
        main()
        assertEquals(0, dao().getSettings().await()!!.adStatus)

        // Exactly three hours, 10,800,000 ms, has passed, so ads return and adDate is cleared to
        // "".
        settings(adStatus = 0, adDate = "${System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)}")
        settle()
        val settings = dao().getSettings().await()!!
        assertEquals(1, settings.adStatus)
        assertEquals("", settings.adDate)
    }

    @Test
    fun homeShowsTheServedVerseImageAndStoresTheVerseOfTheDay() {
        val server = MockWebServer()
        // The image URL points back at this server, so the second queued reply, a PNG, answers the
        // image request.
        server.enqueue(MockResponse().setBody("""{"status":"success","adStatus":"0","data":{"image":"${server.url("/v.png")}","verse":"Dieu est amour.","chapter":"1 Jean 4:8"}}"""))
        server.enqueue(png())
        freshInstall(server.url("/").toString())
        val home = home(main())

        val request = server.takeRequest().path!!
        // The date goes in as "dd MMM", with the space between day and month encoded as %20.
        assertTrue(request, request.startsWith("/daily_verse?date=" + SimpleDateFormat("dd MMM").format(Date()).replace(" ", "%20")))
        assertTrue(request, request.endsWith("&language=fr"))
        assertEquals("/v.png", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // With an image served, the text view is hidden and the banner image shows instead.
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.daily_verse_txt).visibility)
        assertNotNull(home.requireView().findViewById<ImageView>(R.id.banner_image).drawable)
        // The served verse is stored under today's day number.
        assertEquals("Dieu est amour.", dao().getDailyVerse(today).await()!!.verse)
        // The server's adStatus "0" is copied into the preference.
        assertEquals("0", Preferencemanager(app).adStatus)

        // Ads on, served before any settings row exists (a fresh install)
        server.enqueue(MockResponse().setBody("""{"status":"success","adStatus":"1","data":{"image":"${server.url("/v.png")}","verse":"Dieu est amour.","chapter":"1 Jean 4:8"}}"""))
        server.enqueue(png())
        main()
        // adStatus "1" is copied to the preference even though no settings row exists yet.
        assertEquals("1", Preferencemanager(app).adStatus)
        server.shutdown()
    }

    @Test
    fun homeShowsTheStoredVerseOfTheDayWhenTheServerIsDown() {
        // With no server reply, Home falls back to the verse stored for today.
        val text = home(main()).requireView().findViewById<TextView>(R.id.daily_verse_txt)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals(dao().getDailyVerse(today).await()!!.verse, text.text.toString())
        // The stored verse is not blank, so the test cannot pass with both sides empty.
        assertTrue(text.text.isNotBlank())
    }

    @Test
    fun bookTapOpensTheBookAtChapterOneWithItsChapterCount() {
        val list = home(main()).requireView().findViewById<RecyclerView>(R.id.new_recycler_view)
        // Position 3 of new_recycler_view is book 43, Jean.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ChaptersActivity::class.java.name, intent.component!!.className)
        // type "1" and chapterNum "1" open the book at its first chapter, with 21 chapters.
        assertEquals(listOf("1", "43", "Jean", "21", "1"), extras(intent, "type", "bookId", "bookName", "chapterCount", "chapterNum"))
    }

    @Test
    fun continueReopensTheSavedChapterOrSaysNotAvailable() {
        val button = home(main()).requireView().findViewById<View>(R.id.continue_btn)
        button.performClick()
        // With no saved chapter, a toast shows and nothing starts.
        assertEquals("Not Available", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)

        // These are the four keys ChaptersActivity writes. Continue passes them back as extras,
        // with chapter "3" as chapterNum.
        Preferencemanager(app).apply { chapterId = "43"; chapter = "3"; chapterCount = "21"; chapterName = "Jean" }
        button.performClick()
        assertEquals(listOf("43", "3", "21", "Jean"), extras(shadowOf(app).nextStartedActivity, "bookId", "chapterNum", "chapterCount", "bookName"))
    }

    @Test
    fun rewardedVideoTurnsAdsOffForThreeHours() {
        settings()
        val home = home(main())
        home.requireView().findViewById<View>(R.id.ad_free_btn).performClick()
        // Confirming the dialog plays the video, and its reward turns ads off.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_btn).performClick()
        settle()
        assertEquals("Ads Disabled for 3 Hours", ShadowToast.getTextOfLatestToast())
        val settings = dao().getSettings().await()!!
        assertEquals(0, settings.adStatus)
        // adDate must be within 60,000 ms of now, which proves it was set at the reward.
        assertTrue(System.currentTimeMillis() - settings.adDate!!.toLong() < 60_000)

        // With no loaded ad, showVideoAd only shows a toast; its text includes the trailing space.
        home.mRewardedAd = null
        home.showVideoAd()
        assertEquals("video failed to load ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun consentFormShowsWhileConsentIsRequiredAndNotOnceGiven() {
        main()
        val form = ShadowDialog.getLatestDialog()
        // The consent form is the latest dialog shown as the main screen starts.
        assertTrue(form.isShowing)
        form.dismiss()
        settle()
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(app).consentStatus)
        // The latest dialog is still the same form, so no second one opened once consent was
        // obtained.
        assertSame(form, ShadowDialog.getLatestDialog())
    }
}
