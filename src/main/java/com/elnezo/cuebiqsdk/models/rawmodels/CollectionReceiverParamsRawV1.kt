/*
 * Holds location request settings in a serializable shape and copies them field by field to and
 * from CollectionReceiverParams.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.settings.CollectionReceiverParams

data class CollectionReceiverParamsRawV1 (
        val locationRequestIntervalInSeconds: Int,
        val locationRequestFastestInSeconds: Int,
        val locationRequestMaxWaitInSeconds: Int,
        val locationRequestSmallestDisplacementInMeters: Float
){

    /**
     * Arguments are positional and the first three are all Int, so a change in order would compile
     * yet swap interval, fastest and max wait.
     */
    fun toModel() = CollectionReceiverParams(
        locationRequestIntervalInSeconds,
        locationRequestFastestInSeconds,
        locationRequestMaxWaitInSeconds,
        locationRequestSmallestDisplacementInMeters
    )

    companion object {
        // Reads the model through its getter methods, not through properties.
        fun fromModel(receiverParams: CollectionReceiverParams) : CollectionReceiverParamsRawV1 =
            CollectionReceiverParamsRawV1(
                receiverParams.getLocationRequestIntervalInSeconds(),
                receiverParams.getLocationRequestFastestInSeconds(),
                receiverParams.getLocationRequestMaxWaitInSeconds(),
                receiverParams.getLocationRequestSmallestDisplacementInMeters()
            )
    }

}
