/*
 * Both methods read the same two preferences and map the stored flow number to an ElnezoSDK
 * regulation flow and consent text. Each then logs these values and passes them to
 * ElnezoSDK.userUpdatedConsentGranting. initElnezo reports only when consent was accepted.
 * updateElnezo reports every time, including a false value.
 */
package info.myapp.allemailaccess.helper

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import com.calldorado.optin.OptinApi
import com.elnezo.cuebiqsdk.ElnezoSDK
import info.myapp.allemailaccess.R

/**
 * Reads the stored consent flag and flow from default shared preferences and reports them to the
 * Elnezo SDK.
 */
object ElnezoInitClass {
    /**
     * These keys are read here but never written in this object. Missing values default to false
     * and to flow 0.
     */
    private const val CONSENT_ACCEPTED_KEY = "accepted_key"
    private const val CONSENT_FLOW_KEY = "flow_key"
    private val TAG = ElnezoInitClass::class.java.simpleName

    /**
     * Sends nothing when consent is not accepted, so this method can only ever report a grant to
     * the SDK.
     */
    fun initElnezo(context: Context) {
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val consentAccepted = sharedPref.getBoolean(CONSENT_ACCEPTED_KEY, false)
        val consentFlow = sharedPref.getInt(CONSENT_FLOW_KEY, 0)


        val flow: ElnezoSDK.RegulationConsentFlow
        val text: String
        // Mapping: 1 gives EXPANSION_NOTICE with the Optin consent title, and 2 gives SETTINGS
        // with the local elnezo_consent_text resource. 0 and every other value give CONSENT_NOTICE
        // with the Optin consent message, so a stored 7 behaves like 0.
        when (consentFlow) {
            1 -> {
                flow = ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE
                text = OptinApi.getConsentTitle(context)
            }

            2 -> {
                flow = ElnezoSDK.RegulationConsentFlow.SETTINGS
                text = context.resources.getString(R.string.elnezo_consent_text)
            }

            0 -> {
                flow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE
                text = OptinApi.getConsentMessage(context)
            }

            else -> {
                flow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE
                text = OptinApi.getConsentMessage(context)
            }
        }
        Log.d(TAG, "initElnezo: consent flow = " + consentFlow)
        Log.d(TAG, "initElnezo: consent accepted = " + consentAccepted)
        Log.d(TAG, "initElnezo: consent text  = " + text)
        // consentAccepted is always true inside this branch, so the call always passes true.
        if (consentAccepted) {
            ElnezoSDK.userUpdatedConsentGranting(consentAccepted, flow, text)
        }
    }

    /**
     * Uses the same flow mapping as initElnezo, so both when-blocks must change together.
     */
    fun updateElnezo(context: Context) {
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val consentAccepted = sharedPref.getBoolean(CONSENT_ACCEPTED_KEY, false)
        val consentFlow = sharedPref.getInt(CONSENT_FLOW_KEY, 0)


        val flow: ElnezoSDK.RegulationConsentFlow
        val text: String
        when (consentFlow) {
            1 -> {
                flow = ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE
                text = OptinApi.getConsentTitle(context)
            }

            2 -> {
                flow = ElnezoSDK.RegulationConsentFlow.SETTINGS
                text = context.resources.getString(R.string.elnezo_consent_text)
            }

            0 -> {
                flow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE
                text = OptinApi.getConsentMessage(context)
            }

            else -> {
                flow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE
                text = OptinApi.getConsentMessage(context)
            }
        }
        Log.d(TAG, "updateElnezo: consent flow = " + consentFlow)
        Log.d(TAG, "updateElnezo: consent accepted = " + consentAccepted)
        Log.d(TAG, "updateElnezo: consent text  = " + text)
        // Unlike initElnezo, this call runs unconditionally, so a stored false also reaches the
        // SDK.
        ElnezoSDK.userUpdatedConsentGranting(consentAccepted, flow, text)
    }
}
