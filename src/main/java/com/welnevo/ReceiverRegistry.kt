/*
 * Resolves a TriggerEvent's trigger type to a receiver type and registers or unregisters one
 * BroadcastReceiver per type on the application context. receiverCache records which receivers are
 * live. registerTrigger creates and registers a receiver only when the cache has none, and
 * unregisterTrigger removes the cache entry before unregistering. Both lock on the cache, so
 * concurrent calls for the same type cannot register it twice.
 */
package com.welnevo

import android.content.BroadcastReceiver
import android.content.Context
import com.welnevo.sdk.data.receiver.DataCollectorReceiver

/**
 * Responsible to create and register receiver for incoming triggers
 */
class ReceiverRegistry(
    private val context: Context,
    private val receiverFactory: ReceiverFactory,
    private val receiverCache: ReceiverCache,
    private val triggerResolver: ReceiverTypeResolver,
    private val receiverList: List<@JvmWildcard ReceiverRegistration>,
    private val featureFlags: FeatureFlags,
) {
    /**
     * When the resolver returns null nothing happens. For two events with the same trigger type,
     * the second finds the cached receiver and only logs.
     */
    fun registerTrigger(triggerEvent: TriggerEvent) {
        synchronized(receiverCache) {
            val triggerType = triggerEvent.triggerType()
            val receiver = triggerResolver.resolve(triggerType)
            Logger.info(tag = "ReceiverRegistry", message = "Try to register $receiver for trigger type $triggerType")
            receiver?.let {
                val cachedReceiver = receiverCache.getReceiver(it)
                val registered = cachedReceiver != null
                val broadcastReceiver = cachedReceiver ?: receiverFactory.create(it)
                if (!registered) {
                    Logger.info(tag = "ReceiverRegistry", message = "Register receiver - ${broadcastReceiver.javaClass.simpleName}")
                    receiverCache.putReceiver(it, broadcastReceiver)
                    registerReceiver(broadcastReceiver)
                } else {
                    Logger.info(tag = "ReceiverRegistry", message = "receiver - ${broadcastReceiver.javaClass.simpleName} already registered")
                }
            }
        }
    }

    /**
     * Register a [BroadcastReceiver] with the [Context].
     */
    fun registerReceiver(receiver: BroadcastReceiver) {
        Logger.info(tag = "ReceiverRegistry", message = "Register ${receiver.javaClass.name}")
        // The receiver must be a FilteredReceiver, which supplies the intent filter, and the cast
        // throws ClassCastException for any other type.
        receiver as FilteredReceiver
        // With the flag on, a DataCollectorReceiver is registered as exported and every other
        // receiver as not exported. With the flag off, the overload without an export flag is
        // used.
        if (featureFlags.isExportedReceiverEnabled()) {
            val registrationFlag = when (receiver) {
                is DataCollectorReceiver -> {
                    Context.RECEIVER_EXPORTED
                }
                else -> {
                    Context.RECEIVER_NOT_EXPORTED
                }
            }
            // Only IllegalArgumentException is caught and logged; any other exception reaches the
            // caller.
            try {
                context.applicationContext.registerReceiver(receiver, receiver.intentFilter(), registrationFlag)
            } catch (e: IllegalArgumentException) {
                Logger.warn(tag = "ReceiverRegistry", message = "Error registering ${receiver.javaClass.name}", throwable = e.toString())
            }
        } else {
            try {
                context.applicationContext.registerReceiver(receiver, receiver.intentFilter())
            } catch (e: IllegalArgumentException) {
                Logger.warn(tag = "ReceiverRegistry", message = "Error registering ${receiver.javaClass.name}", throwable = e.toString())
            }
        }
    }

    /**
     * Unregister a trigger by the [TriggerEvent].
     */
    fun unregisterTrigger(triggerEvent: TriggerEvent) {
        synchronized(receiverCache) {
            val triggerType = triggerEvent.triggerType()
            val receiver = triggerResolver.resolve(triggerType)
            receiver?.let {
                val broadcastReceiver = receiverCache.getReceiver(it)
                if (broadcastReceiver != null) {
                    receiverCache.removeReceiver(it)
                    unregisterReceiver(broadcastReceiver)
                } else {
                    Logger.warn(tag = "ReceiverRegistry", message = "Receiver type for $triggerType not registered")
                }
            }
        }
    }

    /**
     * Unregister a [BroadcastReceiver] with the [Context].
     */
    fun unregisterReceiver(receiver: BroadcastReceiver) {
        Logger.info(tag = "ReceiverRegistry", message = "Unregister ${receiver.javaClass.name}")
        try {
            // Unregistering a receiver that the context does not hold throws
            // IllegalArgumentException, which is logged instead of propagated.
            context.applicationContext.unregisterReceiver(receiver)
            Logger.info(tag = "ReceiverRegistry", message = "******** Unregister ${receiver.javaClass.name}")
        } catch (e: IllegalArgumentException) {
            Logger.warn(tag = "ReceiverRegistry", message = "Error unregistering ${receiver.javaClass.name}", throwable = e.toString())
        }
    }

    /**
     * Pairs a receiver with an integer of registration flags.
     */
    class ReceiverRegistration(
        val receiver: BroadcastReceiver,
        val flags: Int
    )
}
