/*
 * Serialized V1 form of a location status, either Unknown or Known with the service and permission
 * statuses. subtype returns a fixed tag per variant for the JsonSerializable contract.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.rawmodels.LocationPermissionStatusRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.LocationServiceStatusRawV1
import com.elnezo.cuebiqsdk.parsing.serializer.JsonSerializable

// [V1 RAW - DO NOT MODIFY]
sealed class LocationStatusRawV1 : JsonSerializable {

    override val subtype: String
        get() = when(this){
            is Unknown -> "unknown"
            is Known -> "known"
        }

    object Unknown: LocationStatusRawV1() {
        // Compared by class, so instances created by deserialization equal the singleton
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (Unknown::class.java != other?.javaClass) return false
            return true
        }

        /**
         * The hash depends only on the class, which agrees with equals, so every Unknown instance,
         * including deserialized copies, hashes the same.
         */
        override fun hashCode(): Int = Unknown::class.java.hashCode()
    }

    data class Known(val locationServiceStatus: LocationServiceStatusRawV1,
                     val locationPermissionStatus: LocationPermissionStatusRawV1) : LocationStatusRawV1()
}
