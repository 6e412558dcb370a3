/*
 * Stores the SDK key, registers the data-collection trigger and replaces any earlier video
 * schedule with a video test every six hours. The component is marked initialised only after all
 * these steps.
 */
package com.welnevo

import android.app.Application
import com.welnevo.sdk.domain.WelneVoSdk

/** Starts collection: the trigger receiver and the periodic video test. */
object SdkInitializer {
    /**
     * 6 x 60 x 60 x 1000 = 21,600,000 ms, which is six hours.
     */
    private const val VIDEO_TEST_PERIOD_MS = 6 * 60 * 60 * 1000L

    fun initialise(application: Application, sdkKey: String) {
        val component = WelneVoSdk.component(application)
        component.sdkPreferences().key = sdkKey
        Logger.info("SdkInitializer", "initialise, device id ${component.sdkStorage().deviceId()}")
        component.receiverRegistry.registerTrigger(TriggerEvent(TriggerType.DATA_COLLECTION))
        val scheduler = component.taskSchedulerProvider() as TaskScheduler
        // Cancelling first keeps repeated initialise calls from stacking up video tasks.
        scheduler.cancelAllTasks()
        val videoTask = VideoTask(component, VideoResultStore(component.keyValueStore()))
        // The first run also waits the full period, so no test runs at initialise itself.
        scheduler.schedule(videoTask, VIDEO_TEST_PERIOD_MS, VIDEO_TEST_PERIOD_MS)
        component.initialised = true
    }
}
