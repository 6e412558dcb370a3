/*
 * Starts the SDK by running its setup steps in a fixed order. Each step's failure is only logged,
 * so one step that fails or is skipped never stops the steps after it. Migration must run first
 * because it works only while no status is stored yet. The app key is stored before the coverage
 * step reads it. Settings are refreshed before the receiver attach and the flush start, which read
 * parameters and deadlines from them.
 */
package com.elnezo.cuebiqsdk.usecase.init

import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.usecase.enablingcollection.updateCollectionReceiver
import com.elnezo.cuebiqsdk.usecase.flush.FlushUseCase
import com.elnezo.cuebiqsdk.usecase.init.coverage.CoverageOperator
import com.elnezo.cuebiqsdk.usecase.init.gaid.RetrieveAndUpdateGAID
import com.elnezo.cuebiqsdk.usecase.init.migration.Migration
import com.elnezo.cuebiqsdk.usecase.init.sdksettings.SettingsSDKOperator
import com.elnezo.cuebiqsdk.usecase.init.syncwithserver.GAIDServerUpdate

/**
 * Start of the SDK: migrates old storage, refreshes the app key and GAID, pulls settings and
 * coverage, sends the GAID, (re)attaches the location receiver and flushes what is left.
 */
class InitializationUseCase(private val sdkStatusAccessor: SDKStatusAccessor) {

    /**
     * Turns a failed step into an info log line, so the failure never ends initialization.
     */
    private fun QTry<Unit, ElnezoError>.log(step: String) =
        onFailure { current.internalLogger().info("Initialization: $step skipped: $it") }

    fun executeInitialization() {
        Migration.standard.migrateIfNeeded().log("migration")
        // The key from the host context replaces the stored key only when it is non-null.
        currentContextual.appKey()?.let { appKey ->
            sdkStatusAccessor.modify { it.copy(settings = it.settings.copy(appSettings = it.settings.appSettings.copy(appKey = appKey))) }
        }
        RetrieveAndUpdateGAID.standard.retrieveAndUpdate().log("GAID")
        SettingsSDKOperator.standard.checkIfUpdateSettings().log("settings")
        // The key is read back after the settings step, so the coverage step sees what is stored
        // now.
        val appKey = sdkStatusAccessor.get().success()?.settings?.appSettings?.appKey.orEmpty()
        CoverageOperator.standard.updateCoverageIfPossible(appKey).log("coverage")
        // This step hands its result to the callback, which logs it in the same way as the other
        // steps.
        GAIDServerUpdate.standard.updateServerIfNeeded { it.log("GAID sync") }
        // The result is not checked here because the function logs its own failures.
        updateCollectionReceiver(sdkStatusAccessor)
        // Started last, so the flush deadline and state come from the settings and status set
        // above.
        FlushUseCase.standard.start()
    }

    companion object {
        val standard: InitializationUseCase by lazy { InitializationUseCase(SDKStatusAccessor.standard) }
    }
}
