// Stand-in for the User Messaging Platform consent SDK (not served here): consent is REQUIRED until
// a shown form (a plain AlertDialog) is dismissed, then OBTAINED, kept in SharedPreferences "ump".
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

/**
 * Consent reads REQUIRED until a shown dialog form is dismissed, which stores OBTAINED in
 * SharedPreferences for getConsentInformation to read.
 */
interface ConsentInformation {
    val consentStatus: Int

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }
}

interface ConsentForm {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener)

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError(val errorCode: Int, val message: String)

fun interface OnConsentFormLoadSuccessListener {
    fun onConsentFormLoadSuccess(consentForm: ConsentForm)
}

fun interface OnConsentFormLoadFailureListener {
    fun onConsentFormLoadFailure(formError: FormError)
}

object UserMessagingPlatform {
    private const val KEY = "consentStatus"

    private fun prefs(context: Context) = context.getSharedPreferences("ump", Context.MODE_PRIVATE)

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation {
        val prefs = prefs(context)
        return object : ConsentInformation {
            override val consentStatus get() = prefs.getInt(KEY, ConsentInformation.ConsentStatus.REQUIRED)
        }
    }

    /**
     * Succeeds at once and never calls onFailed, unlike the real SDK, which loads asynchronously
     * and can fail.
     */
    @JvmStatic
    fun loadConsentForm(
        activity: Activity,
        onLoaded: OnConsentFormLoadSuccessListener,
        onFailed: OnConsentFormLoadFailureListener
    ) = onLoaded.onConsentFormLoadSuccess(object : ConsentForm {
        override fun show(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
            AlertDialog.Builder(activity)
                .setMessage("We use your data to personalise the ads you see.")
                .setPositiveButton("OK", null)
                .setOnDismissListener {
                    prefs(activity).edit().putInt(KEY, ConsentInformation.ConsentStatus.OBTAINED).apply()
                    listener.onConsentFormDismissed(null)
                }
                .show()
        }
    })
}
