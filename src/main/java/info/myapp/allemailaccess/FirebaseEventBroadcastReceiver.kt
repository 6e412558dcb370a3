/*
 * Routes analytics events to Firebase through a broadcast. forward() packs an event name and an
 * optional parameter Bundle into an explicit intent aimed at this receiver. onReceive unpacks them
 * and logs the event to Firebase Analytics. The receiver accepts any intent carrying the eventName
 * extra.
 */
package info.myapp.allemailaccess

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs to Firebase Analytics the events that the stats SDK hands to the app (forward sends the
 * event to this receiver, with its parameters) and those the opt-in SDK broadcasts (action
 * custom_firebase_event, declared in the manifest).
 */
class FirebaseEventBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Intents without the eventName extra are dropped without logging anything.
        val name = intent.getStringExtra(EXTRA_NAME) ?: return
        // A missing params Bundle is passed as null, which logs the event with no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(name, intent.getBundleExtra(EXTRA_PARAMS))
    }

    companion object {
        private const val EXTRA_NAME = "eventName"
        private const val EXTRA_PARAMS = "event_params"

        /**
         * The intent names this class explicitly, so only this receiver gets it, with the same
         * extra keys that onReceive reads.
         */
        fun forward(context: Context, eventName: String, params: Bundle?) {
            context.sendBroadcast(
                Intent(context, FirebaseEventBroadcastReceiver::class.java)
                    .putExtra(EXTRA_NAME, eventName)
                    .putExtra(EXTRA_PARAMS, params)
            )
        }
    }
}
