/*
 * Runs the consent flow of the Google User Messaging Platform for one Activity and mirrors the
 * outcome into Firebase Analytics consent and a stored consent-required flag. presentConsent
 * starts a background coroutine that first requests a consent info update, then loads the consent
 * form if one is available, and then shows it or reports the current consent status through the
 * caller's callbacks. Both SDK calls are wrapped as suspend functions with timeouts, so a hang
 * becomes an onFailed call rather than a stalled coroutine. updateConsentInfo is a separate
 * callback-style path that only reports whether a privacy options entry is required.
 */
package info.myapp.allemailaccess.presentation.base.cmp

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import com.calldorado.Calldorado
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.TCString
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.koin.core.component.KoinComponent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The Activity is the context for every consent SDK, preferences and analytics call. The use case
 * receives the consent-required flag, which several branches below overwrite in turn.
 */
class CMPManager (private val activity: Activity, private val consentRequiredUseCase: IsConsentRequiredUseCase) : KoinComponent {

    companion object {
        private val tag = CMPManager::class.java.simpleName
    }


    /**
     * Turns the two callbacks of requestConsentInfoUpdate into one value, so the suspending caller
     * can branch on it with a when.
     */
    sealed class RequestInfoUpdateDeferredValue {
        object Success : RequestInfoUpdateDeferredValue()
        data class Failure(val error: FormError) :
            RequestInfoUpdateDeferredValue()
    }

    /**
     * Success can still carry a null form, which presentConsent reports as "Consent not required".
     */
    sealed class ConsentFormResultState {
        class Success(val consentForm: ConsentForm?) : ConsentFormResultState()
        class Failure(val formError: FormError?) :
            ConsentFormResultState()
    }

    /**
     * Set to true only in onFormDismissed, and only when the status after dismissal is OBTAINED.
     */
    private var consentObtained = false

    /**
     * Set to true by displayForm just before the form is shown.
     */
    private var formShowing = false

    private fun getConsentInformationInstance() =
        UserMessagingPlatform.getConsentInformation(activity)

    /**
     * Returns null below API 26. On API 26 and above, decoding can throw, so the caller in
     * onFormDismissed wraps this call in a try block.
     */
    private fun getTcString(): TCString? {
        return if (Build.VERSION.SDK_INT >= 26) {
            TCString.decode(getStoredTcString())
        } else {
            null
        }
    }

    /**
     * Reads the TC string the consent SDK keeps in default shared preferences. It falls back to ""
     * when the key is missing.
     */
    private fun getStoredTcString() = PreferenceManager
        .getDefaultSharedPreferences(activity)
        .getString("IABTCF_TCString", "")


    /**
     * Returns true only on API 26 and above, and only when the decoded vendor consent set contains
     * id 755. Any exception while decoding leaves the result false.
     */
    private fun hasVendorConsent(): Boolean {
        var retval = false
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                val tcString = TCString.decode(getStoredTcString())
                retval = tcString.vendorConsent.contains(755)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return retval
    }

    /**
     * Any status other than REQUIRED, including UNKNOWN, yields false.
     */
    private fun isPrivacyOptionsRequired(): Boolean =
        getConsentInformationInstance().privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED


    /**
     * Runs on the main dispatcher and resumes exactly once, with either the loaded form or the
     * SDK's error. The caller's withTimeout cancels the wait if neither callback arrives.
     */
    private suspend fun loadForm(): ConsentFormResultState {
        val context = activity

        return withContext(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                UserMessagingPlatform.loadConsentForm(context,
                    {
                        continuation.resume(ConsentFormResultState.Success(it))
                    },
                    {
                        continuation.resume(ConsentFormResultState.Failure(it))
                    })
            }
        }
    }

    /**
     * Suspends until the SDK answers. Before it resumes, the success path stores the
     * consent-required flag and sets Firebase consent, so presentConsent sees those values already
     * applied.
     */
    private suspend fun requestConsentInfoUpdate(): RequestInfoUpdateDeferredValue {
        return suspendCoroutine { continuation ->
            val params = ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()

            getConsentInformationInstance().requestConsentInfoUpdate(
                activity,
                params,
                {
                    val consentStatus = getConsentInformationInstance().consentStatus
                    // Only REQUIRED counts as required here. OBTAINED, NOT_REQUIRED and UNKNOWN
                    // all store false.
                    val isConsentRequired = consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                    consentRequiredUseCase.setConsentRequired(isConsentRequired)

                    // Without a consent requirement analytics is granted; otherwise it follows the vendor consent
                    val analyticsConsent = if (isConsentRequired) hasVendorConsent() else true

                    // Example: status REQUIRED with vendor 755 present gives GRANTED, while status
                    // NOT_REQUIRED gives GRANTED whatever the TC string holds.
                    setAnalyticsConsent(activity, analyticsConsent)

                    continuation.resume(RequestInfoUpdateDeferredValue.Success)
                },
                {
                    continuation.resume(RequestInfoUpdateDeferredValue.Failure(it))
                })
        }
    }

    /**
     * Applies one status to all four consent types, so analytics and ad consent are always granted
     * or denied together.
     */
    private fun setAnalyticsConsent(context: Context, analyticsConsent: Boolean) {
        val consentStatus = if (analyticsConsent) {
            FirebaseAnalytics.ConsentStatus.GRANTED
        } else {
            FirebaseAnalytics.ConsentStatus.DENIED
        }
        FirebaseAnalytics.getInstance(context).setConsent(
            mapOf(
                FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to consentStatus,
                FirebaseAnalytics.ConsentType.AD_STORAGE to consentStatus,
                FirebaseAnalytics.ConsentType.AD_USER_DATA to consentStatus,
                FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to consentStatus
            )
        )
    }

    /**
     * Callback contract: onFailed covers exceptions and timeouts, onError covers SDK errors, and
     * onCompleted receives null or an informational message. Along each path at most one of the
     * three fires from this method itself.
     */
    fun presentConsent(
        alwaysShow: Boolean,
        onCompleted: ((error: String?) -> Unit)?,
        onError: ((error: String?) -> Unit)?,
        onFailed: (() -> Unit)? = null
    ) {
        // A fresh scope is created on every call and is not tied to the Activity. Callbacks fired
        // before the form is shown therefore run on a background thread.
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(tag, "loading CMP")

            val requestResult = runCatching {
                // If the SDK never calls back within 5 seconds, withTimeout throws. runCatching
                // captures that, and the check below routes it to onFailed.
                withTimeout(5000) {
                    requestConsentInfoUpdate()
                }
            }

            if (requestResult.exceptionOrNull() != null) {
                onFailed?.invoke()
                return@launch
            }

            // Replaces the flag stored inside the success callback with form availability, so a
            // region with an available form is marked as requiring consent even if its status is
            // OBTAINED.
            consentRequiredUseCase.setConsentRequired(getConsentInformationInstance().isConsentFormAvailable)

            val result = requestResult.getOrNull()

            if (result == null) {
                onFailed?.invoke()
                return@launch
            }


            when (result) {
                is RequestInfoUpdateDeferredValue.Success -> {

                    // If no form is available, the else branch logs a consent_error event and
                    // passes a localized message to onCompleted, not to onError.
                    if (getConsentInformationInstance().isConsentFormAvailable){

                        val loadFormResult = runCatching {
                            // Same 5-second guard as the info update: a load that never calls back
                            // ends in onFailed.
                            withTimeout(5000) {
                                loadForm()
                            }
                        }

                        if (loadFormResult.exceptionOrNull() != null) {
                            onFailed?.invoke()
                            return@launch
                        }

                        val consentFormResultState = loadFormResult.getOrNull()

                        if (consentFormResultState == null) {
                            onFailed?.invoke()
                            return@launch
                        }

                        // we need to take care of the failure situation first.
                        if (consentFormResultState is ConsentFormResultState.Failure) {
                            // The analytics event carries both message and error code. onError
                            // receives "" when the SDK gives no message.
                            Log.d(tag, "Loadform error: ${consentFormResultState.formError?.message}")
                            FirebaseAnalytics.getInstance(activity).logEvent(
                                "consent_error",
                                bundleOf(
                                    "message" to consentFormResultState.formError?.message,
                                    "error_code" to consentFormResultState.formError?.errorCode
                                )
                            )
                            onError?.invoke(consentFormResultState.formError?.message ?: "")
                        } else {
                            val consentForm = (consentFormResultState as ConsentFormResultState.Success).consentForm

                            if (consentForm != null) {
                                // With alwaysShow the form is displayed regardless of consent
                                // status, and there is no timeout around it.
                                if (alwaysShow) {
                                    Calldorado.j(activity, "gam_cmp_show_settings")
                                    Log.d(tag, "loadForm: ALWAYS")

                                    withContext(Dispatchers.Main) {
                                        displayForm(getConsentInformationInstance(), consentForm, onCompleted)
                                    }
                                } else {

                                    // Without alwaysShow, the form is shown only when the status
                                    // is REQUIRED. Every other status completes without UI.
                                    when (getConsentInformationInstance().consentStatus) {
                                        ConsentInformation.ConsentStatus.REQUIRED -> {
                                            Log.d(tag, "loadForm: ConsentStatus.REQUIRED")
                                            Calldorado.j(activity, "gam_cmp_show")

                                            withContext(Dispatchers.Main) {

                                                val completeFormResult = runCatching {
                                                    withTimeout(2000) {
                                                        displayForm(
                                                            getConsentInformationInstance(),
                                                            consentForm,
                                                            onCompleted
                                                        )
                                                    }
                                                }

                                                // A failure or timeout here triggers onFailed.
                                                // onCompleted is still delivered separately by the
                                                // dismissal handler if the form was shown.
                                                if (completeFormResult.exceptionOrNull() != null) {
                                                    onFailed?.invoke()
                                                }
                                            }
                                        }

                                        ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                                            // From here down, each non-REQUIRED status stores
                                            // false. NOT_REQUIRED reports a message, while
                                            // OBTAINED and UNKNOWN report null.
                                            consentRequiredUseCase.setConsentRequired(false)
                                            Log.d(tag, "loadForm: ConsentStatus.NOT_REQUIRED")
                                            onCompleted?.invoke("Consent not required")
                                        }

                                        ConsentInformation.ConsentStatus.OBTAINED -> {
                                            consentRequiredUseCase.setConsentRequired(false)
                                            Log.d(tag, "loadForm: ConsentStatus.OBTAINED")
                                            onCompleted?.invoke(null)
                                        }

                                        ConsentInformation.ConsentStatus.UNKNOWN -> {
                                            consentRequiredUseCase.setConsentRequired(false)
                                            Log.d(tag, "loadForm: ConsentStatus.UNKNOWN")
                                            onCompleted?.invoke(null)
                                        }

                                        else -> {
                                            // Covers any status value not listed above and
                                            // completes with null.
                                            onCompleted?.invoke(null)
                                        }

                                    }
                                }
                            } else {
                                // Consent form is null
                                onCompleted?.invoke("Consent not required")
                            }
                        }
                    }else{
                        // The message is both logged and sent as the event payload.
                        var message =
                            activity.getString(R.string.consent_form_error_occurred_requesting_consent_form_or_the_consent_form_is_null)
                        Log.e(tag, message)
                        FirebaseAnalytics.getInstance(activity).logEvent(
                            "consent_error",
                            bundleOf("message" to message)
                        )
                        onCompleted?.invoke(
                            message
                        )
                    }
                }
                is RequestInfoUpdateDeferredValue.Failure -> {
                    // The SDK's error message and code go to the log and to the consent_error
                    // event, then only the message reaches onError.
                    val error = result.error
                    Log.e(
                        tag,
                        "FormError ${error.message} code ${error.errorCode}"
                    )
                    FirebaseAnalytics.getInstance(activity).logEvent(
                        "consent_error",
                        bundleOf(
                            "message" to error.message,
                            "error_code" to error.errorCode
                        )
                    )
                    onError?.invoke(error.message)
                }
            }
        }
    }


    /**
     * Ask for consent update
     */
    fun updateConsentInfo(callback: (isPrivacyOptionsRequired: Boolean) -> Unit) {
        // Unlike presentConsent, this path does not touch the consent-required flag or analytics
        // consent. It only reports the privacy options requirement.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        getConsentInformationInstance().requestConsentInfoUpdate(
            activity,
            params,
            { notifyPrivacyStatus(callback) },
            { notifyFormLoadFailure(callback, it) })
    }

    /**
     * Only an OBTAINED status after dismissal changes state. Any other status just completes with
     * null.
     */
    private fun onFormDismissed(
        consentInformation: ConsentInformation, cmpManager: CMPManager,
        onCompleted: ((error: String?) -> Unit)?,
        formError: FormError?
    ) {
        val consentStatus = consentInformation.consentStatus
        if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            cmpManager.consentObtained = true
            cmpManager.consentRequiredUseCase.setConsentRequired(false)

            try {
                val tcString = cmpManager.getTcString()

                // Below API 26 there is no decoded string, so all analytics consent is denied and
                // completion is reported early.
                if(tcString == null) {
                    cmpManager.setAnalyticsConsent(activity, false)
                    onCompleted?.invoke(null)
                    return
                }

                if(tcString.consentScreen == 1){
                    Calldorado.j(activity, "gam_cmp_accept")
                }

                // Analytics consent then follows the vendor check. An exception here is printed,
                // and execution still falls through to the single onCompleted call below.
                cmpManager.setAnalyticsConsent(activity, hasVendorConsent())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        onCompleted?.invoke(null)
    }

    /**
     * Returns as soon as show has been called. Completion arrives later through onFormDismissed
     * when the user closes the form.
     */
    private fun displayForm(
        consentInformation: ConsentInformation,
        incomingConsentForm: ConsentForm,
        onCompleted: ((error: String?) -> Unit)?
    ) {
        formShowing = true
        incomingConsentForm.show(activity) { formError ->
            onFormDismissed(consentInformation, this, onCompleted, formError)
        }
    }

    private fun notifyPrivacyStatus(callback: (isPrivacyOptionsRequired: Boolean) -> Unit) {
        callback(isPrivacyOptionsRequired())
    }

    private fun notifyFormLoadFailure(
        callback: (isPrivacyOptionsRequired: Boolean) -> Unit,
        formError: FormError?
    ) {
        // The form error is ignored, and a failed update is reported as privacy options not
        // required.
        callback(false)
    }

}
