/*
 * Holds the single Room database file bible.db. getInstance builds it lazily with a double-checked
 * lock on the companion. The first time the file is created, Room's onCreate callback runs fill,
 * which loads the asset into the verses and daily_verse tables in one transaction. Later opens
 * reuse the file and skip the load.
 */
package com.cyvelio.frenchbiblelite.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [Verses::class, AppSettings::class, DailyVerse::class], version = 1, exportSchema = false)
abstract class BibleDatabase : RoomDatabase() {
    abstract val dao: BibleDao

    companion object {
        /**
         * Volatile lets a thread see the built instance without taking the lock.
         */
        @Volatile
        private var instance: BibleDatabase? = null

        /**
         * The second null check inside the lock keeps two racing threads from building two
         * databases.
         */
        fun getInstance(context: Context): BibleDatabase = instance ?: synchronized(this) {
            // The application context keeps the database from holding on to an Activity.
            val app = context.applicationContext
            instance ?: Room.databaseBuilder(app, BibleDatabase::class.java, "bible.db")
                .addCallback(object : RoomDatabase.Callback() {
                    // Runs only when the database file is first created, not on every open.
                    override fun onCreate(db: SupportSQLiteDatabase) = fill(app, db)
                }).build().also { instance = it }
        }

        /** Loads the asset bible.txt: 6 tab-separated fields make a verse, 3 a daily verse. */
        private fun fill(context: Context, db: SupportSQLiteDatabase) {
            // A single transaction makes the load all-or-nothing and avoids a commit for every
            // line.
            db.beginTransaction()
            try {
                context.assets.open("bible.txt").bufferedReader().forEachLine { line ->
                    if (line.isBlank() || line.startsWith("#")) return@forEachLine
                    // Only a line with exactly 3 fields goes to daily_verse. Every other line is
                    // bound as a verse row, with its fields in column order.
                    val fields = line.split('\t').toTypedArray()
                    db.execSQL(
                        if (fields.size == 3) "INSERT INTO daily_verse (day, verse, chapter) VALUES (?, ?, ?)"
                        else "INSERT INTO verses (id, chapterName, testament, chapterNum, verseNum, verse) VALUES (?, ?, ?, ?, ?, ?)",
                        fields
                    )
                }
                // If any line throws, this is skipped and endTransaction rolls back every insert.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }
}
