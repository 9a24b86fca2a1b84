/*
 * One verse-of-the-day row in daily_verse, keyed by its day number.
 */
package com.cyvelio.frenchbiblelite.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_verse")
class DailyVerse {
    @PrimaryKey
    var day: Int = 0
    var verse: String? = null
    var chapter: String? = null
}
