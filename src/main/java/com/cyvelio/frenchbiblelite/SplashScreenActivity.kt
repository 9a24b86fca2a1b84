/*
 * Shows the splash layout, sets up Firebase and subscribes to a push topic chosen by SDK level,
 * then opens MainActivity after two seconds and closes itself. The launching intent is kept in
 * notificationIntent so that a "url" extra from a notification can be passed on when the timer
 * finishes. onDestroy cancels the timer, so leaving the splash early does not start MainActivity.
 */
package com.cyvelio.frenchbiblelite

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.cyvelio.frenchbiblelite.databinding.ActivitySplashScreenBinding
import com.cyvelio.frenchbiblelite.misc.Preferencemanager
import com.cyvelio.frenchbiblelite.ui.MainActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

class SplashScreenActivity : AppCompatActivity() {
    lateinit var binding: ActivitySplashScreenBinding
    lateinit var preferencemanager: Preferencemanager
    lateinit var notificationIntent: Intent
    var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar styling is best effort: any exception here is swallowed and the splash still
        // shows.
        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // draw the layout behind a transparent status bar
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.statusBarColor = Color.TRANSPARENT
        } catch (e: Exception) {
        }
      binding = DataBindingUtil.setContentView(this,R.layout.activity_splash_screen)
      FirebaseApp.initializeApp(this)

        // Devices above API level R subscribe to "FrenchBible12", and all others to "FrenchBible".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
             FirebaseMessaging.getInstance().subscribeToTopic("FrenchBible12")
        }
        else
            FirebaseMessaging.getInstance().subscribeToTopic("FrenchBible")
        preferencemanager = Preferencemanager(this)
        // The launching intent is stored here because onFinish runs inside the timer object, where
        // intent_main is the new intent being built.
        notificationIntent = intent
        // Waits two seconds before leaving, unless the splash is destroyed first. Ticks are ignored
        // and only onFinish acts.
        timer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {

        val intent_main =
            Intent(this@SplashScreenActivity, MainActivity::class.java)
        if (notificationIntent.hasExtra("url")){
            if (notificationIntent.getStringExtra("url")!!.startsWith("http"))
            intent_main.putExtra("url",notificationIntent.getStringExtra("url"))
        }
        startActivity(intent_main)
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()

            }
        }.start()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
