// Stand-in for the Firebase core SDK (not served here): app initialisation is a no-op.
package com.google.firebase

import android.content.Context

object FirebaseApp {
    @JvmStatic
    fun initializeApp(context: Context) {}
}
