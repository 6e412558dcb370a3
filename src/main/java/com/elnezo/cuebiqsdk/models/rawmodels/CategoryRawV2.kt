/*
 * Converts domain Category values to and from a form Jackson can serialize, and tags each one with
 * a "type" property that names its subclass. Each subclass maps itself to the model with toModel.
 * Its companion fromModel builds it from the model, and the outer fromModel only picks which of
 * those to call. Both reuses the Location and CEventRawV1 conversions for its parts, so any change
 * to those carries into Both.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.collection.Category
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date

@JsonSubTypes(
    JsonSubTypes.Type(value = CategoryRawV2.Location::class, name = "location"),
    JsonSubTypes.Type(value = CategoryRawV2.Event::class, name = "event"),
    JsonSubTypes.Type(value = CategoryRawV2.Both::class, name = "both")
)
/**
 * With Id.NAME, the names listed above are written to and read back from the "type" field, so
 * {"type":"event",...} becomes an Event.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
sealed class CategoryRawV2 {
    abstract fun toModel(): Category


    companion object {
        /**
         * This when has no else branch, so it compiles only while these three cases cover every
         * Category subtype.
         */
        fun fromModel(category: Category) : CategoryRawV2 = when (category) {
            is Category.Both -> Both.fromModel(category)
            is Category.Event -> Event.fromModel(category)
            is Category.Location -> Location.fromModel(category)
        }
    }

    data class Both(
        val location: Location,
        val event: List<CEventRawV1>
    ) : CategoryRawV2() {

        override fun toModel(): Category.Both = Category.Both(
            location.toModel(),
            event.map { it.toModel() }
        )

        companion object {
            fun fromModel(both: Category.Both) : Both = Both(
                Location.fromModel(both.location),
                both.event.map { CEventRawV1.fromModel(it) }
            )
        }
    }

    data class Event(
        val eventList: List<CEventRawV1>,
        val timestamp: Date
    ) : CategoryRawV2() {

        override fun toModel(): Category.Event = Category.Event(
            eventList.map { it.toModel() },
            timestamp
        )

        companion object {
            fun fromModel(event: Category.Event) : Event = Event(
                event.eventList.map { CEventRawV1.fromModel(it) },
                event.timestamp
            )
        }
    }

    data class Location(
        val coordinates: CoordinatesRawV1,
        val accuracy: Float,
        val altitude: Double,
        val bearing: Float,
        val speed: Int,
        val timestamp: Date
    ) : CategoryRawV2() {

        /**
         * Arguments are positional, and accuracy and bearing are both Float, so swapping them here
         * or in fromModel would still compile.
         */
        override fun toModel() = Category.Location(
            coordinates.toModel(),
            accuracy,
            altitude,
            bearing,
            speed,
            timestamp
        )

        companion object {
            fun fromModel(cLoc: Category.Location) : Location = Location(
                CoordinatesRawV1.fromModel(cLoc.coordinates),
                cLoc.accuracy,
                cLoc.altitude,
                cLoc.bearing,
                cLoc.speed,
                cLoc.timestamp
            )
        }
    }

}
