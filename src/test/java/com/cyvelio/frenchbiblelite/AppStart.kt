/*
 * Runs the app under Robolectric as a JUnit test, so it starts without a device. It finds the
 * launcher activity through the package's launch intent and starts it. It advances the paused main
 * looper past the splash delay, starts whatever activity the splash opened, then walks the main
 * window's visible views and prints their content.
 */
package com.cyvelio.frenchbiblelite

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start, not a test (README: start.sh). Android hosts the app; here Robolectric does: this opens the
 * manifest's launcher as the launcher would, lets the splash hand over and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the manifest's MAIN/LAUNCHER filter; !! fails if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // Robolectric's main looper does not run on its own. idleFor moves the clock ahead two
        // seconds and runs the delayed tasks that fall due, which the splash's handover needs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // nextStartedActivity removes and returns the intent the splash started; null would fail
        // on the next line.
        val next = shadowOf(splash).nextStartedActivity
        println("Splash finished: ${splash.isFinishing}; opened ${next.component!!.className}")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        settle(4000)
        show(main.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        // Views that are invisible or gone, and everything under them, are skipped.
        if (view.visibility != View.VISIBLE) return
        // RecyclerView is matched before ViewGroup so a list prints as one line of book names. A
        // row not laid out prints "?". Buttons are TextViews, so their labels print too.
        when (view) {
            is RecyclerView -> println("${indent}list: " + (0 until view.adapter!!.itemCount).joinToString(", ") { i ->
                view.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.book_name_txt)?.text ?: "?" })
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
            is ImageView -> if (view.id == R.id.banner_image) println("${indent}banner image: ${view.drawable}")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent ")
        }
    }
}
