/*
 * Holds a latitude and longitude pair as a raw record, and toModel and fromModel copy both doubles
 * unchanged to and from Coordinates.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.collection.Coordinates

data class CoordinatesRawV1(
    val latitude: Double,
    val longitude: Double
) {

    fun toModel(): Coordinates =
        Coordinates(
            latitude = latitude,
            longitude = longitude
        )

    companion object {

        fun fromModel(coordinates: Coordinates): CoordinatesRawV1 =
            CoordinatesRawV1(
                latitude = coordinates.latitude,
                longitude = coordinates.longitude
            )
    }
}
