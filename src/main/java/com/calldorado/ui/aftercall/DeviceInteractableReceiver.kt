/*
 * Runs a callback once, when the user-present broadcast arrives, by removing itself as a listener
 * first; register must be called before anything can be received.
 */
package com.calldorado.ui.aftercall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class DeviceInteractableReceiver(
    private val onUserPresent: () -> Unit
) : BroadcastReceiver() {

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_USER_PRESENT))
    }

    fun unregister(context: Context) {
        try {
            context.unregisterReceiver(this)
        } catch (_: IllegalArgumentException) {
            // already unregistered
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (Intent.ACTION_USER_PRESENT == intent?.action) {
            // Unregistering before the callback stops later unlocks from firing it again, and a
            // later unregister call lands in the caught exception.
            unregister(context)
            onUserPresent()
        }
    }
}
