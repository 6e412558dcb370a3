/*
 * Mirrors LocationServiceStatus for storage. fromModel maps each model value to the constant of
 * the same name, and this enum defines no mapping back.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.LocationServiceStatus

enum class LocationServiceStatusRawV1 {
    ON,
    OFF,
    UNKNOWN;

    companion object {
        fun fromModel(model: LocationServiceStatus) : LocationServiceStatusRawV1 {
            return when (model) {
                LocationServiceStatus.ON -> ON
                LocationServiceStatus.OFF -> OFF
                LocationServiceStatus.UNKNOWN -> UNKNOWN
            }
        }
    }
}
