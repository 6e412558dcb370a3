// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which Maven Central does not serve and whose consent service can't be reached here. It answers
// from its own state, kept in its preferences: until the user has answered the consent form,
// consent is REQUIRED and the form available; the form is a dialog whose answer makes the status
// OBTAINED, after which the privacy options are REQUIRED (the user may revisit the choice).
package com.google.android.ump

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var underAge = false
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = apply { this.underAge = underAge }
        fun build() = ConsentRequestParameters(underAge)
    }
}

interface ConsentInformation {
    val consentStatus: Int
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
    val isConsentFormAvailable: Boolean

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    )

    fun reset()

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}

interface ConsentForm {
    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener)

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}

fun interface OnConsentFormLoadSuccessListener {
    fun onConsentFormLoadSuccess(form: ConsentForm)
}

fun interface OnConsentFormLoadFailureListener {
    fun onConsentFormLoadFailure(error: FormError)
}

object UserMessagingPlatform {
    private const val PREFS = "ump_stand_in"
    private const val STATUS = "consent_status"
    private const val UPDATED = "info_updated"

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = Information(context.applicationContext)

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        onSuccess: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener
    ) {
        if (!prefs(context).getBoolean(UPDATED, false)) {
            onFailure.onConsentFormLoadFailure(FormError(1, "Consent information was not requested"))
        } else {
            onSuccess.onConsentFormLoadSuccess(Form())
        }
    }

    private class Information(private val context: Context) : ConsentInformation {
        override val consentStatus: Int
            get() = prefs(context).getInt(STATUS, ConsentInformation.ConsentStatus.UNKNOWN)
        override val privacyOptionsRequirementStatus
            get() = when (consentStatus) {
                ConsentInformation.ConsentStatus.OBTAINED -> ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                ConsentInformation.ConsentStatus.UNKNOWN -> ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
                else -> ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
            }
        override val isConsentFormAvailable: Boolean
            get() = prefs(context).getBoolean(UPDATED, false)

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener
        ) {
            val status = if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) consentStatus
            else ConsentInformation.ConsentStatus.REQUIRED
            prefs(context).edit().putInt(STATUS, status).putBoolean(UPDATED, true).apply()
            onSuccess.onConsentInfoUpdateSuccess()
        }

        override fun reset() {
            prefs(context).edit().clear().apply()
        }
    }

    private class Form : ConsentForm {
        override fun show(activity: Activity, onDismissed: ConsentForm.OnConsentFormDismissedListener) {
            val answer = { _: Any?, _: Any? ->
                prefs(activity).edit().putInt(STATUS, ConsentInformation.ConsentStatus.OBTAINED).apply()
                onDismissed.onConsentFormDismissed(null)
            }
            AlertDialog.Builder(activity)
                .setTitle("Your privacy choices")
                .setMessage("May this app and its partners use your data for personalised ads and analytics?")
                .setPositiveButton("Consent", answer)
                .setNegativeButton("Do not consent", answer)
                .setCancelable(false)
                .show()
        }
    }
}
