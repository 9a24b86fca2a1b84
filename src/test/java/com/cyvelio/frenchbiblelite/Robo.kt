package com.cyvelio.frenchbiblelite

import android.os.Looper
import androidx.lifecycle.LiveData
import com.cyvelio.frenchbiblelite.database.BibleDatabase
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper until the app's background work (database, network, images) has had [ms] to end. */
fun settle(ms: Long = 1500) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    crashes.firstOrNull()?.let { crashes.clear(); throw it }
}

/** What nothing caught on the main thread: on a device each one ends the app. */
val crashes = mutableListOf<Throwable>()

/** The value that the LiveData holds once the database has answered. */
fun <T> LiveData<T>.await(): T {
    val observer = androidx.lifecycle.Observer<T> {}
    observeForever(observer)
    settle(500)
    removeObserver(observer)
    return value as T
}

/** The database of this test's app: the singleton is dropped, as the process would be between installs. */
fun dao() = BibleDatabase.getInstance(RuntimeEnvironment.getApplication()).dao

fun freshInstall(apiUrl: String = "http://localhost:1/") {
    Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    BibleDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    System.setProperty("api.url", apiUrl)
}

fun <T> io(block: suspend () -> T) = runBlocking { block() }

fun png() = MockResponse().setHeader("Content-Type", "image/png")
    .setBody(Buffer().write(File("src/main/res/drawable/banner_demo.png").readBytes()))
