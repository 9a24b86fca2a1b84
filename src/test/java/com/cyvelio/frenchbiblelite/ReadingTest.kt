package com.cyvelio.frenchbiblelite

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.frenchbiblelite.chapters.ChapterFragment
import com.cyvelio.frenchbiblelite.chapters.ChaptersActivity
import com.cyvelio.frenchbiblelite.chapters.VerseBottomSheetDialogFragment
import com.cyvelio.frenchbiblelite.chapters.VersesListAdapter
import com.cyvelio.frenchbiblelite.database.Verses
import com.cyvelio.frenchbiblelite.imageEditor.ImageEditorActivity
import com.cyvelio.frenchbiblelite.misc.Preferencemanager
import com.cyvelio.frenchbiblelite.search.VerseSearchActivity
import com.cyvelio.frenchbiblelite.ui.MainActivity
import com.cyvelio.frenchbiblelite.ui.favorites.FavoritesFragment
import com.cyvelio.frenchbiblelite.ui.favorites.ui.BookmarksFragment
import com.cyvelio.frenchbiblelite.ui.favorites.ui.FavoriteVersesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** Reading a book, the verse sheet, error reports, verse images, search and favourites. */
@RunWith(RobolectricTestRunner::class)
class ReadingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshInstall()

    private fun jean3(verse: Int = 16) = dao().getVerses("43", "3").await()[verse - 1]

    private fun sheet(verses: Verses, host: FragmentActivity = Robolectric.buildActivity(VerseSearchActivity::class.java).setup().get()) =
        VerseBottomSheetDialogFragment.newInstance(verses, "search").also { it.show(host.supportFragmentManager, "TAG"); settle(300) }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun list(view: View) = ((view as RecyclerView).adapter as VersesListAdapter).currentList

    @Test
    fun bookOpensAtTheChapterAskedWithItsVersesInOrderAndSavesThePlace() {
        io { dao().updateVerse(jean3(1).apply { highlight = 1 }) }
        val intent = Intent().putExtra("type", "1").putExtra("bookId", "43").putExtra("bookName", "Jean")
            .putExtra("chapterCount", "21").putExtra("chapterNum", "3")
        val activity = Robolectric.buildActivity(ChaptersActivity::class.java, intent).setup().get()
        settle()
        assertEquals(2, activity.viewPager.currentItem)
        assertEquals(listOf("43", "3", "21", "Jean"), Preferencemanager(app).run { listOf(chapterId, chapter, chapterCount, chapterName) })
        val page = activity.supportFragmentManager.fragments.single { it.isResumed } as ChapterFragment
        assertEquals((1..36).map { "$it" }, page.adapter.currentList.map { it.verseNum })
        assertEquals("18", dao().getSettings().await()!!.fontSize)

        val first = page.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(Color.YELLOW, (first.background as ColorDrawable).color)
        first.performClick()
        settle(300)
        val sheet = page.childFragmentManager.findFragmentByTag("TAG") as VerseBottomSheetDialogFragment
        assertEquals("Jean 3 : 1", sheet.binding.titleTxt.text.toString())
        assertEquals(View.INVISIBLE, sheet.binding.linearLayout5.visibility)
    }

    @Test
    fun verseSheetTogglesFavouriteAndHighlightAndStoresThem() {
        sheet(jean3()).requireView().click(R.id.favorite_btn)
        settle()
        assertEquals(1, jean3().favorite)
        assertTrue(System.currentTimeMillis() - jean3().favoriteDate!!.toLong() < 60_000)
        sheet(jean3()).requireView().click(R.id.favorite_btn)
        settle()
        assertEquals(listOf<Any?>(0, ""), jean3().run { listOf(favorite, favoriteDate) })
        sheet(jean3()).requireView().click(R.id.highlight_btn)
        settle()
        assertEquals(1, jean3().highlight)
    }

    @Test
    fun copySharesTheStrippedVerseWithItsReferenceAndOpenChapterOpensItsChapter() {
        val verse = jean3().apply { verse = "<i>Car Dieu</i> a tant aimé le monde " }
        sheet(verse).requireView().click(R.id.copy_btn)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals("Car Dieu a tant aimé le monde\n( Jean 3 : 16 )\n\n Shared Via *Bible en français App*\nhttps://example.com/bible", clip)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)

        sheet(jean3()).requireView().click(R.id.open_chapter_btn)
        settle()
        val chapter = shadowOf(app).nextStartedActivity
        assertEquals(ChaptersActivity::class.java.name, chapter.component!!.className)
        assertEquals(listOf("1", "43", "Jean", "3", "3"), listOf("type", "bookId", "bookName", "chapterNum", "chapterCount").map { chapter.getStringExtra(it) })
    }

    @Test
    fun errorReportChecksItsFieldsInOrderSendsTheReportAndSaysHowItWent() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"status":"success"}"""))
        freshInstall(server.url("/").toString())
        sheet(jean3()).requireView().click(R.id.report_error_btn)
        val form = ShadowDialog.getLatestDialog()
        val hints = listOf(R.id.report_user_name_hint, R.id.report_user_email_hint, R.id.report_user_place_hint, R.id.message_hint)
            .map { form.findViewById<TextInputLayout>(it) }
        val fields = listOf(R.id.report_user_name, R.id.report_user_email, R.id.report_user_place, R.id.report_txt)
            .map { form.findViewById<EditText>(it) }
        listOf("Ana", "a@b.fr", "Lyon", "Faute de frappe").forEachIndexed { i, value ->
            form.findViewById<View>(R.id.submit_btn).performClick()
            assertEquals(hints[i].error.toString(), (0..3).map { hints[it].error != null }, (0..3).map { it <= i })
            fields[i].setText(value)
        }
        assertEquals(0, server.requestCount)
        form.findViewById<View>(R.id.submit_btn).performClick()
        settle()
        val sent = server.takeRequest().body.readUtf8().split("&").associate { it.split("=").let { (k, v) -> k to URLDecoder.decode(v, "UTF-8") } }
        assertEquals(mapOf("app" to "french_lite", "name" to "Ana", "place" to "Lyon", "email" to "a@b.fr",
            "message" to "Faute de frappe", "type" to "error", "verse_id" to "Jean 3 : 16"), sent)
        assertEquals("Message Submitted Successfully", ShadowToast.getTextOfLatestToast())
        server.shutdown()

        val activity = Robolectric.buildActivity(VerseSearchActivity::class.java).setup().get()
        sheet(jean3(), activity).submitErrorMessage("Ana", "Lyon", "a@b.fr", "Faute", "Jean 3 : 16")
        settle()
        assertEquals("Something went wrong ... Please try again later....", ShadowToast.getTextOfLatestToast())

        // The sheet is closed while the report is on its way
        val slow = MockWebServer()
        slow.enqueue(MockResponse().setBody("""{"status":"success"}""").setBodyDelay(500, TimeUnit.MILLISECONDS))
        freshInstall(slow.url("/").toString())
        sheet(jean3(), activity).apply { submitErrorMessage("Ana", "Lyon", "a@b.fr", "Faute", "Jean 3 : 16"); dismissNow() }
        settle()
        assertEquals("Message Submitted Successfully", ShadowToast.getTextOfLatestToast())
        slow.shutdown()
    }

    @Test
    fun createImageDrawsTheVerseAndSavesItAsAPngFile() {
        sheet(jean3()).requireView().click(R.id.create_img_btn)
        val activity = Robolectric.buildActivity(ImageEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        activity.findViewById<View>(R.id.save_btn).performClick()
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "verse_43_3_16.png")
        assertTrue(file.length() > 0)
        assertEquals("Image saved to ${file.path}", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchListsTheVersesContainingWhatIsTyped() {
        val activity = Robolectric.buildActivity(VerseSearchActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(R.id.search_txt)
        val results = activity.findViewById<RecyclerView>(R.id.recycler_view)
        field.setText("lumière")
        settle()
        val found = list(results)
        assertTrue(found.size >= 5 && found.all { it.verse!!.contains("lumière") })
        assertTrue(found.any { it.id == "43" && it.verseNum == "19" })
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(300)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("TAG") is VerseBottomSheetDialogFragment)
        field.setText("")
        settle()
        assertEquals(0, list(results).size)
    }

    @Test
    fun favoritesListTheFavouritesNewestFirstAndBookmarksTheHighlighted() {
        val (older, newer) = dao().getVerses("1", "1").await()
        io { dao().updateVerse(older.apply { favorite = 1; favoriteDate = "1000" }) }
        io { dao().updateVerse(newer.apply { favorite = 1; favoriteDate = "2000"; highlight = 1 }) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_favorites
        settle()
        val pages = main.supportFragmentManager.fragments
        assertEquals(listOf("2", "1"), list(pages.single { it.javaClass == FavoriteVersesFragment::class.java }.requireView()).map { it.verseNum })
        val favorites = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments[0] as FavoritesFragment
        favorites.binding.viewpager.currentItem = 1
        settle()
        val bookmarks = main.supportFragmentManager.fragments.single { it is BookmarksFragment }
        assertEquals(listOf("2"), list(bookmarks.requireView()).map { it.verseNum })
        (bookmarks.requireView() as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(300)
        val sheet = bookmarks.childFragmentManager.findFragmentByTag("TAG") as VerseBottomSheetDialogFragment
        assertEquals(View.VISIBLE, sheet.binding.linearLayout5.visibility)
        assertNull(favorites.binding.tab.getTabAt(2))
        assertEquals("Bookmarks", favorites.binding.tab.getTabAt(1)!!.text)
    }
}
