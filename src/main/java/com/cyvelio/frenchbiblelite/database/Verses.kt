package com.cyvelio.frenchbiblelite.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/** One verse; id is the book id ("1".."66") and chapterName the book's name. */
@Entity(tableName = "verses")
class Verses : Serializable {
    @PrimaryKey(autoGenerate = true)
    var key: Int = 0
    var id: String? = null
    var chapterName: String? = null
    var chapterNum: String? = null
    var verseNum: String? = null
    var verse: String? = null
    var testament: String? = null
    var favorite: Int? = null
    var highlight: Int? = null
    var favoriteDate: String? = null
}
