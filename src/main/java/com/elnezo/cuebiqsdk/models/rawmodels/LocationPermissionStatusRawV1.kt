/*
 * Mirrors LocationPermissionStatus for storage, mapping each of the three constants to the one of
 * the same name.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.LocationPermissionStatus

/**
 * Both mappings are exhaustive when expressions. A constant added here breaks toModel, and one
 * added to the model breaks fromModel, until a branch is added.
 */
enum class LocationPermissionStatusRawV1 {
    WHEN_IN_USE,
    ALWAYS,
    DENIED;

    fun toModel() : LocationPermissionStatus {
        return when (this) {
            WHEN_IN_USE -> LocationPermissionStatus.WHEN_IN_USE
            ALWAYS -> LocationPermissionStatus.ALWAYS
            DENIED -> LocationPermissionStatus.DENIED
        }
    }

    companion object {
        fun fromModel(model: LocationPermissionStatus) : LocationPermissionStatusRawV1 {
            return when (model) {
                LocationPermissionStatus.WHEN_IN_USE -> WHEN_IN_USE
                LocationPermissionStatus.ALWAYS -> ALWAYS
                LocationPermissionStatus.DENIED -> DENIED
            }
        }
    }
}
