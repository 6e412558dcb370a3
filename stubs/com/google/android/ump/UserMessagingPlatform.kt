// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which Maven Central does not serve and whose consent service can't be reached here. It answers
// from its own state, kept in its preferences, and from the device's region (SIM, network, then
// locale country): outside the regions where UMP asks (EEA, UK, Switzerland) consent is
// NOT_REQUIRED; inside, it is REQUIRED until the user has answered the consent form. The form is a
// dialog whose answer makes the status OBTAINED, after which the privacy options are REQUIRED (the
// user may revisit the choice), and writes the answer as IAB TCF strings into the default shared
// preferences: IABTCF_TCString (encoded by iabtcf-encoder) and IABTCF_AddtlConsent ("2~ids~dv.ids").
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.iabtcf.encoder.TCStringEncoder
import java.time.Instant
import java.util.Locale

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

    /** EEA countries, the UK and Switzerland: where UMP asks for consent. */
    private val CONSENT_REGION = setOf(
        "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv",
        "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no", "gb", "ch"
    )
    /** The ad partners the app's consent message names: IAB vendor Google (755), Google ad-tech provider AppLovin (1301). */
    private val VENDORS = listOf(755)
    private val AD_TECH_PROVIDERS = listOf(1301)
    private const val GOOGLE_CMP_ID = 300
    private const val TCF_POLICY_VERSION = 4
    private const val TCF_PURPOSES = 11

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Takes the first two-letter code from the SIM, the network or the locale, and with none the
     * empty string counts as outside the region; the library instead lets its server place the
     * device by IP address.
     */
    private fun regionCountry(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { it?.length == 2 }.orEmpty().lowercase(Locale.ROOT)
    }

    /** Writes the user's answer as the TC string (consent given on the form, screen 1; none on a refusal) and the additional-consent string. */
    private fun writeConsent(context: Context, consent: Boolean) {
        val now = Instant.now()
        val tcString = TCStringEncoder.newBuilder()
            .version(2).created(now).lastUpdated(now)
            .cmpId(GOOGLE_CMP_ID).cmpVersion(1).consentScreen(if (consent) 1 else 0)
            .consentLanguage(Locale.getDefault().language.uppercase(Locale.ROOT).takeIf { it.length == 2 } ?: "EN")
            .tcfPolicyVersion(TCF_POLICY_VERSION).isServiceSpecific(true)
            .apply { if (consent) { (1..TCF_PURPOSES).forEach { addPurposesConsent(it) }; VENDORS.forEach { addVendorConsent(it) } } }
            .encode()
        val ids = AD_TECH_PROVIDERS.joinToString(".")
        // Only these two keys are written here, while the library, as a TCF CMP, also stores
        // decoded fields such as IABTCF_gdprApplies and IABTCF_PurposeConsents, which code reading
        // these preferences may expect.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_TCString", tcString)
            .putString("IABTCF_AddtlConsent", if (consent) "2~$ids~dv." else "2~~dv.$ids")
            .apply()
    }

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
            val status = when {
                regionCountry(context) !in CONSENT_REGION -> ConsentInformation.ConsentStatus.NOT_REQUIRED
                consentStatus == ConsentInformation.ConsentStatus.OBTAINED -> consentStatus
                else -> ConsentInformation.ConsentStatus.REQUIRED
            }
            prefs(context).edit().putInt(STATUS, status).putBoolean(UPDATED, true).apply()
            // Here params goes unread, onSuccess runs before this method returns and onFailure is
            // never called, while the library sends the request to its server, answers
            // asynchronously and reports failures through onFailure.
            onSuccess.onConsentInfoUpdateSuccess()
        }

        override fun reset() {
            prefs(context).edit().clear().apply()
        }
    }

    private class Form : ConsentForm {
        override fun show(activity: Activity, onDismissed: ConsentForm.OnConsentFormDismissedListener) {
            val answer = { consent: Boolean ->
                writeConsent(activity, consent)
                prefs(activity).edit().putInt(STATUS, ConsentInformation.ConsentStatus.OBTAINED).apply()
                onDismissed.onConsentFormDismissed(null)
            }
            // A plain dialog stands in for the library's web-based form, so the only answers are
            // consent to every purpose or to none.
            AlertDialog.Builder(activity)
                .setTitle("Your privacy choices")
                .setMessage("May this app and its partners use your data for personalised ads and analytics?")
                .setPositiveButton("Consent") { _, _ -> answer(true) }
                .setNegativeButton("Do not consent") { _, _ -> answer(false) }
                .setCancelable(false)
                .show()
        }
    }
}
