/*
 * Lets other apps or the SDK itself trigger one immediate data collection by broadcasting
 * ACTION_COLLECT; the work itself is handed to WelneVoSdk.collectData.
 */
package com.welnevo.sdk.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.welnevo.FilteredReceiver
import com.welnevo.Logger
import com.welnevo.sdk.domain.WelneVoSdk

/** Starts a data collection (the video test) when another app or the SDK asks for one. */
class DataCollectorReceiver : BroadcastReceiver(), FilteredReceiver {
    /**
     * This filter is used when the receiver is registered through FilteredReceiver, so only
     * ACTION_COLLECT broadcasts reach it that way.
     */
    override fun intentFilter() = IntentFilter(ACTION_COLLECT)

    override fun onReceive(context: Context, intent: Intent) {
        Logger.info("DataCollectorReceiver", "onReceive ${intent.action}")
        // The action is checked again because a receiver can be sent intents that bypass the
        // filter. collectData itself does nothing while the SDK is not initialised.
        if (intent.action == ACTION_COLLECT) WelneVoSdk.collectData(context)
    }

    companion object {
        const val ACTION_COLLECT = "com.welnevo.sdk.COLLECT_DATA"
    }
}
