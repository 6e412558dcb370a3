/*
 * Uploads the buffered infos in two stages. start checks the stored flush state and the buffer,
 * marks the state pending with the settings deadline and asks the platform to schedule the flush
 * job. flush, run by that job, sends a snapshot of the buffer with the app key and the GAID when
 * one is available. On success it removes exactly the infos that were sent, ends the flush state
 * and may take a new coverage from the response. On failure it stores the retrying state, and
 * canFlush decides when a later start may proceed.
 */
package com.elnezo.cuebiqsdk.usecase.flush

import com.elnezo.cuebiqsdk.JobResult
import com.elnezo.cuebiqsdk.api.concrete.sync.SyncFlushClient
import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.flush.FlushState
import com.elnezo.cuebiqsdk.models.flush.canFlush
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor

/**
 * Sends the collected infos: [start] schedules the flush job when the flush state allows it, the
 * job runs [flush]; a failed send waits in the retrying state.
 */
class FlushUseCase(
    private val sdkStatusAccessor: SDKStatusAccessor,
    private val flushClient: SyncFlushClient
) {
    fun start() {
        val status = sdkStatusAccessor.get().success() ?: return
        // canFlush decides from the stored flush state alone. A refusal only logs the state and
        // changes nothing.
        if (!status.flushState.canFlush()) {
            current.internalLogger().info("Flush not allowed yet: ${status.flushState}")
            return
        }
        // A missing or empty buffer schedules nothing and leaves the flush state as it was.
        if (sdkStatusAccessor.infoList.read().getOrNull()?.list.isNullOrEmpty()) return
        val deadline = status.settings.sdkSettings.flushJobDeadlineInSeconds
        // The state is written before the job is requested. If the platform ignores the request,
        // the next step puts it back to ended, so no pending state is left for a job that will
        // never run.
        sdkStatusAccessor.modify { it.copy(flushState = FlushState.pending(deadline)) }
        val result = currentContextual.scheduleFlushJob(deadline)
        if (result is JobResult.Ignored) {
            current.internalLogger().info("Flush job not scheduled: ${result.reason}")
            sdkStatusAccessor.modify { it.copy(flushState = FlushState.ended()) }
        }
    }

    fun flush(): QTry<Unit, ElnezoError> {
        val status = sdkStatusAccessor.get().success() ?: return QTry.failure(ElnezoError.accessor())
        val infoList = sdkStatusAccessor.infoList.read().getOrNull() ?: InfoList()
        // With nothing to send, the flush state is ended and the result of that write is returned.
        if (infoList.list.isEmpty()) {
            return sdkStatusAccessor.modify { it.copy(flushState = FlushState.ended()) }
        }
        // Only a GAID.Available value is sent; any other GAID state sends null.
        return flushClient.executeCall(
            status.settings.appSettings.appKey,
            (status.consent.gaid as? GAID.Available)?.gaid,
            infoList
        ).onSuccess { coverage ->
            synchronized(sdkStatusAccessor) {
                // Only the sent infos are removed, by value, so infos appended during the call
                // survive. For example, a snapshot [a, b] taken from a buffer that is now [a, b,
                // c] leaves [c].
                val left = sdkStatusAccessor.infoList.read().getOrNull()?.list.orEmpty() - infoList.list.toSet()
                sdkStatusAccessor.infoList.write(InfoList(left))
            }
            // A null coverage in the response keeps the stored coverage.
            sdkStatusAccessor.modify {
                it.copy(
                    flushState = FlushState.ended(),
                    consent = it.consent.copy(coverage = coverage ?: it.consent.coverage)
                )
            }
        }.onFailure { error ->
            current.internalLogger().error("Flush failed", error)
            // The buffer is kept as it is, so the next flush sends the same infos plus any new
            // ones.
            sdkStatusAccessor.modify { it.copy(flushState = FlushState.retrying()) }
        }.map { }
    }

    companion object {
        val standard: FlushUseCase by lazy { FlushUseCase(SDKStatusAccessor.standard, SyncFlushClient.standard) }
    }
}
