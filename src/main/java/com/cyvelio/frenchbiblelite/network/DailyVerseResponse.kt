/*
 * Gson target for the daily_verse reply; every field is nullable, and absent keys stay null.
 */
package com.cyvelio.frenchbiblelite.network

class DailyVerseResponse(val status: String?, val adStatus: String?, val data: Data?) {
    class Data(val image: String?, val verse: String?, val chapter: String?)
}
