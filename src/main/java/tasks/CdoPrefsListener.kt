/*
 * A preference listener that passes a preference change on to a suspended coroutine that is
 * waiting for a client id.
 */
package tasks

import android.content.SharedPreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Resumes the waiting fetch once the Calldorado prefs hold a valid ("b1-") client id. */
class CdoPrefsListener(
    private val sharedPreferences: SharedPreferences,
    private val continuation: Continuation<String?>
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Other keys are ignored, and so is a null key.
        if (key != "cfgGuid") return
        val clientId = sharedPreferences.getString("cfgGuid", "")
        // An id without the prefix keeps the coroutine waiting. The listener unregisters before
        // resuming so the continuation is resumed only once, because a second resume throws.
        if (clientId != null && clientId.startsWith("b1-")) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            continuation.resume(clientId)
        }
    }
}
