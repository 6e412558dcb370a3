/*
 * Converts each `Category` variant to a serializable raw form and back, with one subclass per
 * variant. The companion `fromModel` checks which variant it was given and calls the matching
 * nested `fromModel`. Each subclass's `toModel` rebuilds the domain object, converting nested
 * coordinates and each event entry through their own raw types. `subtype` gives each variant a
 * fixed tag string.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.collection.Category
import com.elnezo.cuebiqsdk.models.rawmodels.CEventRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.CoordinatesRawV1
import com.elnezo.cuebiqsdk.parsing.serializer.JsonSerializable
import java.util.Date

sealed class CategoryRawV1: JsonSerializable {
    abstract fun toModel(): Category

    /**
     * Every field except `coordinates` is copied unchanged in both directions; only `coordinates`
     * goes through `CoordinatesRawV1` conversion.
     */
    data class Location(val coordinates: CoordinatesRawV1,
                        val accuracy: Float,
                        val altitude: Double,
                        val bearing: Float,
                        val speed: Int,
                        val timestamp: Date): CategoryRawV1() {
        companion object {
            fun fromModel(cLoc: Category.Location): Location {
                return Location(CoordinatesRawV1.fromModel(cLoc.coordinates),
                    cLoc.accuracy, cLoc.altitude, cLoc.bearing, cLoc.speed, cLoc.timestamp)
            }

        }

        override fun toModel(): Category.Location {
            return Category.Location(coordinates.toModel(), accuracy, altitude, bearing, speed, timestamp)
        }
    }

    /**
     * Each event is converted one by one with `map` in both directions, so list order is kept and
     * an empty list stays empty.
     */
    data class Event(
        val eventList: List<CEventRawV1>,
        val timestamp: Date): CategoryRawV1() {
        companion object {
            fun fromModel(event: Category.Event): Event {
                return Event(event.eventList.map { CEventRawV1.fromModel(it) }, event.timestamp)
            }
        }

        override fun toModel(): Category.Event {
            return Category.Event(eventList.map { it.toModel() }, timestamp)
        }
    }

    /**
     * `Both` holds a full `Location` raw value, so its location reuses `Location.fromModel` and
     * `toModel`, while its event list is mapped entry by entry.
     */
    data class Both(
        val location: Location,
        val event: List<CEventRawV1>): CategoryRawV1() {
        companion object {
            fun fromModel(both: Category.Both): Both {
                return Both(Location.fromModel(both.location), both.event.map { CEventRawV1.fromModel(it) })
            }
        }

        override fun toModel(): Category.Both {
            return Category.Both(location.toModel(), event.map { it.toModel() })
        }
    }

    /**
     * This `when` has no `else` branch, so a new subclass will not compile until it gets its own
     * tag here.
     */
    override val subtype: String get() = when (this) {
        is Location -> "location"
        is Event -> "event"
        is Both -> "both"
    }

    companion object {
        /**
         * With no `else` branch, every subtype of `Category` must be listed here; each one goes to
         * its matching nested `fromModel`.
         */
        fun fromModel(category: Category): CategoryRawV1 = when (category) {
            is Category.Location -> Location.fromModel(category)
            is Category.Event -> Event.fromModel(category)
            is Category.Both -> Both.fromModel(category)
        }
    }
}
