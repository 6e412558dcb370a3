/*
 * Stores location status as a sealed type that Jackson serialises: a "type" field of "unknown" or
 * "known" picks Unknown or Known when reading. Known carries the raw service and permission
 * statuses.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = LocationStatusRawV2.Unknown::class, name = "unknown"),
    JsonSubTypes.Type(value = LocationStatusRawV2.Known::class, name = "known")
)
sealed class LocationStatusRawV2 {

    object Unknown : LocationStatusRawV2() {

        // Equality is based on the exact runtime class, not on identity
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Any instance of this class counts as equal, so one created apart from the singleton
            // still matches Unknown.
            if (Unknown::class.java != other?.javaClass) return false
            return true
        }

        override fun hashCode(): Int {
            return Unknown::class.java.hashCode()
        }
    }

    data class Known (
        val locationServiceStatus: LocationServiceStatusRawV1,
        val locationPermissionStatus: LocationPermissionStatusRawV1
    ) : LocationStatusRawV2()

}
