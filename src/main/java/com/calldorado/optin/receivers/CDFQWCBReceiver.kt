/*
 * Lets a broadcast switch the preferences into test mode, show a toast, and then open the debug
 * dialog screen.
 */
package com.calldorado.optin.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.calldorado.optin.PreferencesManager
import com.calldorado.ui.debug_dialog_items.DebugDialogActivity

class CDFQWCBReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Null arguments or any other action do nothing, and the action is compared
        // case-insensitively.
        if (intent != null && context != null && "cfgQWCB".equals(intent.action, ignoreCase = true)) {
            val preferencesManager = PreferencesManager.getInstance(context)
            preferencesManager.enableTestMode()
            Toast.makeText(context, "Test mode enabled", Toast.LENGTH_SHORT).show()
            // NEW_TASK is needed to start an activity from a context that is not an activity.
            context.startActivity(Intent(context, DebugDialogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

        }
    }
}
