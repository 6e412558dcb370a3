/*
 * Mirrors the collection Metadata as a raw V1 class and converts it field by field in both
 * directions. Scalar fields are copied as they are, while the nested IP address and location
 * status go through their own raw classes' converters.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.collection.Metadata
import java.util.Date

data class MetadataRawV1(
    val lastSeen: Date? = null,
    val debugMode: Boolean,
    val batteryLevel: Float? = null,
    val dataConnectionType: String? = null,
    val isRoaming: Boolean? = null,
    val isInBackground: Boolean? = null,
    val ipAddress: IpAddressRawV1? = null,
    val locationStatus: LocationPermissionStatusRawV1
) {

    /**
     * A null ipAddress stays null, but locationStatus is required, so it is always converted.
     */
    fun toModel() = Metadata(
        lastSeen = lastSeen,
        debugMode = debugMode,
        batteryLevel = batteryLevel,
        dataConnectionType = dataConnectionType,
        isRoaming = isRoaming,
        isInBackground = isInBackground,
        ipAddress = ipAddress?.toModel(),
        locationStatus = locationStatus.toModel()
    )

    companion object {
        // Inverse of toModel. The IP address is converted only when present, through the safe call
        // and let.
        fun fromModel(metadata: Metadata) = MetadataRawV1(
            lastSeen = metadata.lastSeen,
            debugMode = metadata.debugMode,
            batteryLevel = metadata.batteryLevel,
            dataConnectionType = metadata.dataConnectionType,
            isRoaming = metadata.isRoaming,
            isInBackground = metadata.isInBackground,
            ipAddress = metadata.ipAddress?.let { IpAddressRawV1.fromModel(it) },
            locationStatus = LocationPermissionStatusRawV1.fromModel(metadata.locationStatus)
        )
    }
}
