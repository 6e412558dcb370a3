/*
 * Maps a trigger to a receiver type, builds the receiver for that type and caches one receiver per
 * type. A TriggerEvent's type goes through ReceiverTypeResolver to a ReceiverType, ReceiverFactory
 * makes the matching receiver, and ReceiverCache holds it until it is removed. FeatureFlags tells
 * whether registration must pass the exported flags.
 */
package com.welnevo

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Build
import com.welnevo.sdk.data.receiver.DataCollectorReceiver

/** A receiver that knows the broadcasts it listens to. */
interface FilteredReceiver {
    fun intentFilter(): IntentFilter
}

enum class TriggerType { DATA_COLLECTION }

enum class ReceiverType { DATA_COLLECTOR }

class TriggerEvent(private val type: TriggerType) {
    fun triggerType() = type
}

class ReceiverTypeResolver {
    /**
     * Each trigger type maps to exactly one receiver type; because this when is an expression over
     * an enum, adding a TriggerType without a branch here stops the code compiling.
     */
    fun resolve(triggerType: TriggerType): ReceiverType? = when (triggerType) {
        TriggerType.DATA_COLLECTION -> ReceiverType.DATA_COLLECTOR
    }
}

class ReceiverFactory {
    /**
     * Each call builds a new receiver; reuse comes only from ReceiverCache.
     */
    fun create(type: ReceiverType): BroadcastReceiver = when (type) {
        ReceiverType.DATA_COLLECTOR -> DataCollectorReceiver()
    }
}

class ReceiverCache {
    /**
     * A plain HashMap with no locking, so callers that share it across threads must synchronise
     * for themselves.
     */
    private val receivers = HashMap<ReceiverType, BroadcastReceiver>()

    fun getReceiver(type: ReceiverType) = receivers[type]

    fun putReceiver(type: ReceiverType, receiver: BroadcastReceiver) {
        // Putting the same type again replaces the receiver stored earlier.
        receivers[type] = receiver
    }

    /**
     * Returns the removed receiver, or null when none was cached.
     */
    fun removeReceiver(type: ReceiverType) = receivers.remove(type)
}

class FeatureFlags {
    /** Registration flags exist, and are required, from Android 13 on. */
    fun isExportedReceiverEnabled() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
