/*
 * Models the consent side of the SDK status. It covers the advertising id and its status, the
 * server's coverage answer, the user's regulation answer and the id's sync state.
 * updatingGAIDIfNeeded moves that sync state when the id changes, and updatingSyncedGAIDToSent
 * marks it Sent.
 */
package com.elnezo.cuebiqsdk.models.consent

import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.kotlinfeat.extension.addSeconds
import java.util.Date

sealed class GAID {
    data class Available(val gaid: String, val status: Status) : GAID()
    object Unavailable : GAID()

    enum class Status {
        Enabled, Disabled;

        companion object {
            /**
             * Limit ad tracking on gives Disabled.
             */
            fun getGaidStatus(isLimitAdTrackingEnabled: Boolean): Status =
                if (isLimitAdTrackingEnabled) Disabled else Enabled
        }
    }

    companion object {
        /** A missing id counts as unavailable. */
        fun available(gaid: String?, status: Status): GAID = if (gaid == null) Unavailable else Available(gaid, status)
        fun unavailable(): GAID = Unavailable
    }
}

enum class LocationPermissionStatus { WHEN_IN_USE, ALWAYS, DENIED }

enum class LocationServiceStatus { ON, OFF, UNKNOWN }

enum class PrivacyApplicability { Applicable, NotApplicable }

sealed class Coverage {
    /** Not covered yet: asked again after [requestNextAt]. */
    data class Closed(val requestNextAt: Date) : Coverage()
    data class Open(val privacyApplicability: PrivacyApplicability) : Coverage()

    companion object {
        /**
         * 3600 makes the coverage due again one hour after now.
         */
        fun closedWithDelay(delayInSeconds: Int): Coverage = Closed(current.date().addSeconds(delayInSeconds.toLong()))
    }
}

/**
 * Closed is due once now is at or past requestNextAt, and Open is never requested again.
 * Closed(Date(0)) is due at once.
 */
fun Coverage.shouldRequest(): Boolean = when (this) {
    is Coverage.Closed -> !current.date().before(requestNextAt)
    is Coverage.Open -> false
}

data class CollectionStatus(val isCollectionEnabled: Boolean, val changedAt: Date?)

data class RegulationMetadata(
    val consentText: String,
    val consentFlow: ElnezoSDK.RegulationConsentFlow,
    val date: Date
)

sealed class RegulationStatus {
    data class Answered(val answerType: AnswerType, val metadata: RegulationMetadata) : RegulationStatus()
    object NeverAnswered : RegulationStatus()

    enum class AnswerType { Granted, Denied }
}

data class RegulationConsent(val regulationStatus: RegulationStatus) {
    /**
     * NeverAnswered and Denied both read as not granted.
     */
    val isGranted: Boolean
        get() = (regulationStatus as? RegulationStatus.Answered)?.answerType == RegulationStatus.AnswerType.Granted
}

/** What the server last received of the advertising id. */
sealed class SynchronizedGAID {
    object NeverSent : SynchronizedGAID()
    object CurrentShouldBeSend : SynchronizedGAID()
    data class PreviousAndCurrentShouldBeSend(val previousGaid: String) : SynchronizedGAID()
    object Sent : SynchronizedGAID()
}

data class ServerSynchronizationStatus(val synchronizedGAID: SynchronizedGAID)

data class Consent(
    val gaid: GAID,
    val coverage: Coverage,
    val regulationConsent: RegulationConsent,
    val serverSynchronizationStatus: ServerSynchronizationStatus
)

/**
 * A changed id asks for the previous one to be sent as disabled too; a changed status alone asks
 * for the current one to be sent again.
 */
fun Consent.updatingGAIDIfNeeded(newGaid: GAID.Available): Consent {
    /**
     * Equality compares both id and status, so the same id with the same status returns this
     * untouched.
     */
    if (gaid == newGaid) return this
    val old = gaid
    val pending = serverSynchronizationStatus.synchronizedGAID
    val sync = when {
        // With stored A, pending Sent and new B, the result is PreviousAndCurrentShouldBeSend(A).
        // With stored A, pending PreviousAndCurrentShouldBeSend(A) and new B, the pending state is
        // kept. With stored B, that same pending state and new A, it becomes
        // PreviousAndCurrentShouldBeSend(B). Same id with only its status changed gives
        // CurrentShouldBeSend after Sent, but stays NeverSent after NeverSent.
        pending is SynchronizedGAID.PreviousAndCurrentShouldBeSend && pending.previousGaid != newGaid.gaid -> pending
        old is GAID.Available && old.gaid != newGaid.gaid -> SynchronizedGAID.PreviousAndCurrentShouldBeSend(old.gaid)
        pending == SynchronizedGAID.NeverSent -> SynchronizedGAID.NeverSent
        else -> SynchronizedGAID.CurrentShouldBeSend
    }
    return copy(gaid = newGaid, serverSynchronizationStatus = ServerSynchronizationStatus(sync))
}

fun Consent.updatingSyncedGAIDToSent(): Consent =
    copy(serverSynchronizationStatus = ServerSynchronizationStatus(SynchronizedGAID.Sent))
