/*
 * Entry points the host app calls to start, stop, reset and trigger the SDK. Every call first gets
 * the shared SdkComponent, then reads or writes its preferences and storage. Start and stop flip
 * the enabled preference, and stop also removes the trigger receiver and cancels scheduled tasks.
 * The forget request re-runs the post-upgrade command and compares the device id before and after
 * it.
 */
package com.welnevo.sdk.domain

import android.app.Application
import android.content.Context
import com.welnevo.Logger
import com.welnevo.PokeTheSdkAfterAnAppUpgradeCommand
import com.welnevo.SdkComponent
import com.welnevo.SdkInitializer
import com.welnevo.TaskScheduler
import com.welnevo.TriggerEvent
import com.welnevo.TriggerType
import com.welnevo.VideoResultStore
import com.welnevo.VideoTask
import com.welnevo.sdk.data.rtbf.OnForgetResettableIdListener

/** The network-test SDK's public entry points, as the host app calls them. */
object WelneVoSdk {
    /**
     * This holds one component per process, rebuilt when it was made for a different application
     * context.
     */
    private var component: SdkComponent? = null

    /**
     * The method is synchronized so that callers on different threads share a single component
     * rather than racing to create two. The application check uses identity.
     */
    @Synchronized
    fun component(context: Context): SdkComponent =
        component?.takeIf { it.application() === context.applicationContext }
            ?: SdkComponent(context.applicationContext as Application).also { component = it }

    /** Initialises the SDK with its key: resets after an app upgrade, then starts if enabled. */
    @JvmStatic
    fun b(context: Context, sdkKey: String) {
        val component = component(context)
        // The key is written before the post-upgrade command runs.
        component.sdkPreferences().key = sdkKey
        PokeTheSdkAfterAnAppUpgradeCommand(component).run()
    }

    /** Whether the SDK is running (initialised and collecting). */
    @JvmStatic
    fun c(context: Context): Boolean = component(context).initialised

    /** Forgets the resettable id and the data kept under it, through the post-upgrade reset. */
    @JvmStatic
    fun e(context: Context, listener: OnForgetResettableIdListener) {
        val component = component(context)
        val result = try {
            // The id is read before the reset so the result can say whether the id actually
            // changed.
            val before = component.sdkStorage().deviceId()
            component.sdkPreferences().seenVersion = null
            PokeTheSdkAfterAnAppUpgradeCommand(component).run()
            // The result is true only when the stored device id differs after the command has run.
            // An unchanged id, or any exception, gives false.
            component.sdkStorage().deviceId() != before
        } catch (e: Exception) {
            Logger.error("WelneVoSdk", e)
            false
        }
        // The listener is called exactly once, on the caller's thread, whether the reset
        // succeeded, failed or threw.
        listener.onForgetResettableId(result)
    }

    /** Starts collection. */
    @JvmStatic
    fun f(context: Context) {
        val component = component(context)
        component.sdkPreferences().enabled = true
        // Without a stored key, only the enabled flag is set and nothing starts until b() supplies
        // one.
        component.sdkPreferences().key?.let { SdkInitializer.initialise(component.application(), it) }
    }

    /** Stops collection: no trigger receiver and no scheduled task stay. */
    @JvmStatic
    fun g(context: Context) {
        val component = component(context)
        component.sdkPreferences().enabled = false
        // The trigger receiver is removed and tasks are cancelled before initialised is cleared.
        // From then on, collectData ignores requests.
        component.receiverRegistry.unregisterTrigger(TriggerEvent(TriggerType.DATA_COLLECTION))
        (component.taskSchedulerProvider() as TaskScheduler).cancelAllTasks()
        component.initialised = false
    }

    fun getDeviceIdTime(context: Context): Long = component(context).sdkStorage().deviceIdTime()

    /** Runs one data collection now, when the SDK is running. */
    fun collectData(context: Context) {
        val component = component(context)
        // When the SDK is not initialised the request is silently dropped. Otherwise a VideoTask
        // is run right away rather than waiting for its schedule.
        if (component.initialised) (component.taskSchedulerProvider() as TaskScheduler)
            .runNow(VideoTask(component, VideoResultStore(component.keyValueStore())))
    }
}
