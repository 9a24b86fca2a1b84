package com.cyvelio.frenchbiblelite.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiUtils {
    /** The API server; the system property "api.url" points the app at another one. */
    val BASE_URL: String get() = System.getProperty("api.url", "http://localhost:8421/")

    // Callbacks are posted to the main thread, where the screens handle them.
    fun getAPIService(): APIService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(APIService::class.java)
}
