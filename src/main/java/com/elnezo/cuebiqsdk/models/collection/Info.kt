/*
 * Info pairs a category (location, event or both) with metadata and merges a newer Info into
 * itself. updateInfo ignores older input, then, when both sides carry a location, refreshes the
 * metadata and merges the categories through getNewCategory and getFinalAccuracy. The getLocation
 * and getTimestamp extensions read either value from any category kind. Every merge returns a new
 * copy and leaves this instance unchanged.
 */
package com.elnezo.cuebiqsdk.models.collection

import java.util.Date

/*
 * This class model an information to save into info list
 */
data class Info(val category: Category, val metadata: Metadata) {

    /**
     * Falls back to the category timestamp while lastSeen is still null, so a fresh Info is
     * compared by when it was captured.
     */
    val lastUpdateTime: Date
        get() = metadata.lastSeen ?: category.getTimestamp()

    val timestamp: Date
        get() = category.getTimestamp()

    /**
     * Accuracy only improves when both points share the same coordinates: same coordinates with 20
     * kept and 10 acquired gives 10, while different coordinates keep 20.
     */
    private fun getFinalAccuracy(lastInfoLocation: Category.Location,
                                 acquiredInfoLocation: Category.Location): Float {

        if (lastInfoLocation.coordinates == acquiredInfoLocation.coordinates &&
                acquiredInfoLocation.accuracy < lastInfoLocation.accuracy) {
            return acquiredInfoLocation.accuracy
        }

        return lastInfoLocation.accuracy
    }

    private fun getNewCategory(acquiredInfoCategory: Category): Category {

        val newCategory: Category
        // The existing location and its coordinates are always kept; only its accuracy may drop,
        // and events from the acquired side are adopted or joined.
        if (category is Category.Location && acquiredInfoCategory is Category.Location) {

            newCategory = category.copy(
                    accuracy = getFinalAccuracy(category, acquiredInfoCategory)
            )

        } else if (category is Category.Location && acquiredInfoCategory is Category.Both) {

            newCategory = Category.Both(
                    location = category.copy(
                            accuracy = getFinalAccuracy(category, acquiredInfoCategory.location)
                    ),
                    event = acquiredInfoCategory.event
            )

        } else if (category is Category.Both && acquiredInfoCategory is Category.Both) {

            // Event values from both sides are joined with + rather than one replacing the other.
            newCategory = Category.Both(
                    location = category.location.copy(
                            accuracy = getFinalAccuracy(category.location, acquiredInfoCategory.location)
                    ),
                    event = category.event + acquiredInfoCategory.event
            )

        } else if (category is Category.Both && acquiredInfoCategory is Category.Location) {

            newCategory = category.copy(
                    location = category.location.copy(
                            accuracy = getFinalAccuracy(category.location, acquiredInfoCategory)
                    )
            )

        } else {
            // Reached when either side is an Event, so the category stays unchanged.
            newCategory = category
        }

        return newCategory
    }

    /*
     * When you call update on this method you must call it with the new information as parameter.
     */
    fun updateInfo(acquiredInfo: Info): Info {

        // Uses a strict before check, so input with an equal time is still merged.
        if (acquiredInfo.lastUpdateTime.before(lastUpdateTime)) {
            return this
        }

        // When either side lacks a location, the acquired Info is dropped and this one is returned
        // unchanged.
        if (hasLocation() && acquiredInfo.hasLocation()) {

            val timestamp = acquiredInfo.category.getTimestamp()
            val batteryLevel = acquiredInfo.metadata.batteryLevel ?: metadata.batteryLevel
            val dataConnectionType = acquiredInfo.metadata.dataConnectionType ?: metadata.dataConnectionType
            val isRoaming = acquiredInfo.metadata.isRoaming ?: metadata.isRoaming
            val isInBackground = acquiredInfo.metadata.isInBackground ?: metadata.isInBackground
            val ipAddress = acquiredInfo.metadata.ipAddress ?: metadata.ipAddress
            // lastSeen moves to the acquired capture time, and locationStatus is taken without
            // fallback, while debugMode keeps its current value.
            val metadata = metadata.copy(
                    lastSeen = timestamp,
                    batteryLevel = batteryLevel,
                    dataConnectionType = dataConnectionType,
                    isRoaming = isRoaming,
                    isInBackground = isInBackground,
                    ipAddress = ipAddress,
                    locationStatus = acquiredInfo.metadata.locationStatus
            )

            val newCategory = getNewCategory(acquiredInfo.category)

            return copy(newCategory, metadata)
        }

        return this
    }

    fun isInfoNear(coordinates: Coordinates, thresholdMeters: Int): Boolean =
            category.getLocation()?.let {
                // Uses <=, so a point exactly at the threshold counts as near; event-only
                // categories are never near.
                coordinates.distance(it.coordinates) <= thresholdMeters
            } ?: false

    fun hasIpAddress(): Boolean = metadata.ipAddress != null

    fun hasLocation(): Boolean = category is Category.Location || category is Category.Both
}

/*
 * Location carried by the category, if any
 */
fun Category.getLocation(): Category.Location? = when (this) {
    is Category.Location -> this
    is Category.Both -> location
    is Category.Event -> null
}

/*
 * Timestamp of the category; for Both it is the location's timestamp
 */
fun Category.getTimestamp(): Date = when (this) {
    is Category.Event -> timestamp
    is Category.Location -> timestamp
    is Category.Both -> location.timestamp
}
