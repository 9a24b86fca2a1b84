/*
 * Room queries over the verses, settings and daily_verse tables. Numbers are stored as text, so
 * the orderings cast them to INTEGER; without the cast "10" would sort before "2". The LiveData
 * reads re-emit when their table changes, and the suspend writes run off the calling thread.
 */
package com.cyvelio.frenchbiblelite.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface BibleDao {
    @Query("SELECT * FROM verses WHERE id = :bookId AND chapterNum = :chapter ORDER BY CAST(verseNum AS INTEGER)")
    fun getVerses(bookId: String, chapter: String): LiveData<List<Verses>>

    /**
     * Gives the highest chapter number of the book, or null when the book has no verses.
     */
    @Query("SELECT MAX(CAST(chapterNum AS INTEGER)) FROM verses WHERE id = :bookId")
    fun getChapterCount(bookId: String): LiveData<Int?>

    /**
     * favoriteDate is cast to an integer so the newest favourite comes first.
     */
    @Query("SELECT * FROM verses WHERE favorite = 1 ORDER BY CAST(favoriteDate AS INTEGER) DESC")
    fun getFavorites(): LiveData<List<Verses>>

    /**
     * Sorts by book, then chapter, then verse, all compared as numbers.
     */
    @Query("SELECT * FROM verses WHERE highlight = 1 ORDER BY CAST(id AS INTEGER), CAST(chapterNum AS INTEGER), CAST(verseNum AS INTEGER)")
    fun getHighlights(): LiveData<List<Verses>>

    /**
     * The text is wrapped in % so it matches anywhere in the verse. A % or _ typed by the user
     * also acts as a wildcard.
     */
    @Query("SELECT * FROM verses WHERE verse LIKE '%' || :text || '%'")
    fun searchVerses(text: String): LiveData<List<Verses>>

    /**
     * Finds the row by its primary key, key.
     */
    @Update
    suspend fun updateVerse(verses: Verses)

    /**
     * Emits null until a settings row exists.
     */
    @Query("SELECT * FROM settings LIMIT 1")
    fun getSettings(): LiveData<AppSettings?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSettings(settings: AppSettings)

    /**
     * Matches on settingsId and changes nothing when no row exists.
     */
    @Update
    suspend fun updateSettings(settings: AppSettings)

    @Query("SELECT * FROM daily_verse WHERE day = :day")
    fun getDailyVerse(day: Int): LiveData<DailyVerse?>

    /**
     * Changes no row and inserts nothing when the day has no row.
     */
    @Query("UPDATE daily_verse SET verse = :verse, chapter = :chapter WHERE day = :day")
    suspend fun updateDailyVerse(verse: String?, chapter: String?, day: Int)
}
