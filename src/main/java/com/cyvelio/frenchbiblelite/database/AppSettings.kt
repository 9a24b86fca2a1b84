/*
 * The settings table row for font, ad and reading options. settingsId defaults to 1, so a REPLACE
 * insert overwrites that single row.
 */
package com.cyvelio.frenchbiblelite.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
class AppSettings {
    @PrimaryKey
    var settingsId: Int = 1
    var fontSize: String? = null
    var fontColor: String? = null
    var fontStyle: String? = null
    var adDate: String? = null
    var adStatus: Int? = null
    var parallelReading: Int? = null
    var fontSpacing: Int? = null
    var lineSpacing: Int? = null
}
