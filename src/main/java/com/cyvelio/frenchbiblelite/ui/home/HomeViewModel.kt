/*
 * Gives Home the settings row and the verse-of-the-day reads and writes on the shared DAO.
 */
package com.cyvelio.frenchbiblelite.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.database.BibleDatabase
import com.cyvelio.frenchbiblelite.database.DailyVerse

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = BibleDatabase.getInstance(application).dao
    val getSettings: LiveData<AppSettings?> = dao.getSettings()

    suspend fun updateSettings(settings: AppSettings) = dao.updateSettings(settings)

    /**
     * Overwrites the stored verse and chapter for the day; a day with no row stays unchanged.
     */
    suspend fun updateDailyVerse(verse: String?, chapter: String?, day: Int) = dao.updateDailyVerse(verse, chapter, day)

    /**
     * MainScreensTest passes the day of the month, 1 to 31.
     */
    fun getDailyVerse(day: Int): LiveData<DailyVerse?> = dao.getDailyVerse(day)
}
