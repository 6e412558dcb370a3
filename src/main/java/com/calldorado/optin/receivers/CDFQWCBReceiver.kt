package com.calldorado.optin.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.calldorado.optin.PreferencesManager

class CDFQWCBReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && context != null && "cfgQWCB".equals(intent.action, ignoreCase = true)) {
            val preferencesManager = PreferencesManager.getInstance(context)
            preferencesManager.enableTestMode()
            Toast.makeText(context, "Test mode enabled", Toast.LENGTH_SHORT).show()

        }
    }
}
