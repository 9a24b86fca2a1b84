/*
 * Retrofit declaration of two server calls: a GET of the day's verse for a date and language, and
 * a form POST of a message. Each returns a Call that must be enqueued or executed to send
 * anything.
 */
package com.cyvelio.frenchbiblelite.network

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface APIService {
    /**
     * MainScreensTest expects the date in "dd MMM" form, with the space sent as %20, and language
     * "fr".
     */
    @GET("daily_verse")
    fun getDailyVerse(@Query("date") date: String, @Query("language") language: String): Call<DailyVerseResponse>

    /**
     * Sends the fields as an application/x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("submit_message")
    fun submitMessage(
        @Field("app") app: String,
        @Field("name") name: String,
        @Field("place") place: String,
        @Field("email") email: String,
        @Field("message") message: String,
        @Field("type") type: String,
        @Field("verse_id") verseId: String
    ): Call<PrayerRequestsResponse?>?
}
