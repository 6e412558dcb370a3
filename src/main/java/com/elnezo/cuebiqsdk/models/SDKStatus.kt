package com.elnezo.cuebiqsdk.models

import com.elnezo.cuebiqsdk.models.consent.CollectionStatus
import com.elnezo.cuebiqsdk.models.consent.Consent
import com.elnezo.cuebiqsdk.models.flush.FlushState
import com.elnezo.cuebiqsdk.models.settings.Settings

/** Whether the location receiver must be (re)attached as soon as collection is allowed. */
data class CollectionReceiverStatus(val shouldAttachIfAllowed: Boolean)

/** The whole persisted state of the SDK. */
data class SDKStatus(
    val consent: Consent,
    val settings: Settings,
    val receiverStatus: CollectionReceiverStatus,
    val collectionStatus: CollectionStatus,
    val flushState: FlushState
) {
    /** Collection runs only with the user's consent and the publisher's flag both on. */
    val isCollectionAllowed: Boolean
        get() = consent.regulationConsent.isGranted && collectionStatus.isCollectionEnabled
}
