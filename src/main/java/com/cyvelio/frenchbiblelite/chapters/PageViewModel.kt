/*
 * Gives the chapter and search screens access to verses and settings through the shared
 * BibleDatabase DAO. Room re-emits the LiveData reads when their tables change, and the suspend
 * calls do the writes. section and bookId hold the page a fragment shows and are set together by
 * setIndex.
 */
package com.cyvelio.frenchbiblelite.chapters

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.database.BibleDatabase
import com.cyvelio.frenchbiblelite.database.Verses

class PageViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = BibleDatabase.getInstance(application).dao
    /**
     * A single observed settings row, which stays null until a row has been inserted.
     */
    val getSettings: LiveData<AppSettings?> = dao.getSettings()
    val fontStyle = MutableLiveData<String>()
    /**
     * Until setIndex runs, the defaults point at chapter 1 of book "1".
     */
    var section = 1
    var bookId = "1"

    fun setIndex(section: Int, bookId: String) {
        this.section = section
        this.bookId = bookId
    }

    /**
     * The chapter is compared as text against the stored chapterNum.
     */
    fun getVerses(bookId: String, chapter: String): LiveData<List<Verses>> = dao.getVerses(bookId, chapter)

    fun getChapterCount(bookId: String): LiveData<Int?> = dao.getChapterCount(bookId)

    /**
     * Substring match on the verse text, as the DAO's LIKE query defines.
     */
    fun searchVerses(text: String): LiveData<List<Verses>> = dao.searchVerses(text)

    suspend fun insertSettings(settings: AppSettings) = dao.insertSettings(settings)

    suspend fun updateVerse(verses: Verses) = dao.updateVerse(verses)
}
