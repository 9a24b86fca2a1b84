/*
 * Gives the favourites screens three LiveData reads from the shared DAO: the settings row,
 * favourite verses newest first, and highlighted verses in book order as bookmarks. The queries
 * are made once per ViewModel and survive configuration changes.
 */
package com.cyvelio.frenchbiblelite.ui.favorites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.cyvelio.frenchbiblelite.database.AppSettings
import com.cyvelio.frenchbiblelite.database.BibleDatabase
import com.cyvelio.frenchbiblelite.database.Verses

class FavoritesViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = BibleDatabase.getInstance(application).dao
    val getSettings: LiveData<AppSettings?> = dao.getSettings()
    val favorites: LiveData<List<Verses>> = dao.getFavorites()
    val bookmarks: LiveData<List<Verses>> = dao.getHighlights()

    /**
     * Matches on settingsId and does nothing when no row exists.
     */
    suspend fun updateSettings(settings: AppSettings) = dao.updateSettings(settings)
}
