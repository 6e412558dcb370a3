/*
 * Models what collection produces: a location fix, a batch of named events, or both together. It
 * also defines coordinates with a distance helper and a wrapped IP address.
 */
package com.elnezo.cuebiqsdk.models.collection

import java.util.Date

/**
 * What was collected: a location, events, or both at once.
 */
sealed class Category {
    data class Location(
        val coordinates: Coordinates,
        val accuracy: Float,
        val altitude: Double,
        val bearing: Float,
        val speed: Int,
        val timestamp: Date
    ) : Category()

    data class Event(val eventList: List<CEvent>, val timestamp: Date) : Category()

    data class Both(val location: Location, val event: List<CEvent>) : Category()
}

data class CEvent(
    val name: String,
    val event1: String? = null,
    val event2: String? = null,
    val event3: String? = null,
    val event4: String? = null
)

data class IpAddress(val ip: String) {
    companion object {
        /**
         * Wraps the string as given, without checking its form.
         */
        fun unsafeConstructor(ip: String) = IpAddress(ip)
    }
}

data class Coordinates(val latitude: Double, val longitude: Double) {

    /** Great-circle distance in meters. */
    fun distance(other: Coordinates): Double {
        // Uses the haversine formula on a sphere of radius 6,371 km. For two points one degree of
        // latitude apart on the same meridian, a is about 7.6e-5 and the result is about 111,195
        // m.
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLon = Math.toRadians(other.longitude - longitude)
        val a = Math.sin(dLat / 2).let { it * it } +
                Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude)) *
                Math.sin(dLon / 2).let { it * it }
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a))
    }

    private companion object {
        const val EARTH_RADIUS_METERS = 6_371_000.0
    }
}
