package com.elnezo.cuebiqsdk.models.collection

import com.elnezo.cuebiqsdk.kotlinfeat.extension.zip
import java.util.Date

/*
 * This class is a Data Structure that contains information info and provide some useful methods
 */
data class InfoList(
        val list: List<Info> = emptyList()
) {
    private fun getLastInfoWithLocation(): Info? = list.lastOrNull { it.hasLocation() }

    private fun isCoordinatesNear(other: Coordinates, meterThreshold: Int): Boolean =
            getLastInfoWithLocation()?.isInfoNear(other, meterThreshold) ?: false

    /*
     *  FEATURE:
     *
     *      Appending a Info, has the result of a sliding window concept.
     *      This sliding window is implemented by saving an amount of info into a cardinality structure.
     *      When this cardinality has been reached, the window slide forward when a new Info is appending
     *      and removing the oldest element.
     */
    fun appendingInfo(acquiredInfo: Info,
                      maxBufferSize: Int,
                      meterThreshold: Int): InfoList {

        val newList = list.toMutableList()

        // Only the newest located info is a merge candidate; if the new info is farther than the
        // threshold, it is appended as a separate entry.
        val lastLocation = getLastInfoWithLocation()
                ?.let { info ->
                    zip(info, info.category.getLocation()?.coordinates)
                }
                ?.takeIf { (info, coordinates) ->
                    acquiredInfo.isInfoNear(coordinates, meterThreshold)
                }

        val infoToUpdate = lastLocation?.let {
            val (info, _) = it
            // Removed before re-adding so the merged result replaces it instead of duplicating it.
            newList.remove(info)
            info
        }

        (infoToUpdate?.updateInfo(acquiredInfo) ?: acquiredInfo)
                .also { newList.add(it) }

        // Sorted by category timestamp, not lastSeen, so a merged entry keeps its original
        // position.
        newList.sortBy { it.timestamp }

        // Keeps the newest maxBufferSize entries, e.g. 6 entries with size 5 drops the oldest one.
        return InfoList(newList.takeLast(maxBufferSize))
    }

    val first: Info?
        get() = list.firstOrNull()

    val last: Info?
        get() = list.lastOrNull()

    /***
     * Return true if:
     * - the IPv4 call is enabled
     * - the given coordinate is near the last saved info with a location
     * - that info has not an IP address
     * - at least dwellTimeForIPV4APIInSeconds passed between that info and the new location date
     *
     */
    fun needIpCall(other: Coordinates,
                   newLocationDate: Date,
                   dwellingMeterThreshold: Int,
                   shouldCallIPV4API: Boolean,
                   dwellTimeForIPV4APIInSeconds: Long): Boolean {

        return when {
            // Checks nearness against the last located info, then reads that same info to test for
            // an IP and the dwell time.
            shouldCallIPV4API && isCoordinatesNear(other, dwellingMeterThreshold) -> list
                    .findLast { it.hasLocation() }
                    ?.takeIf { !it.hasIpAddress() }
                    ?.let {
                        val divider: Long = 1000
                        // Dwell is measured from when the spot was first recorded, e.g. 125000 ms
                        // gives 125 s, enough for a 120 s threshold.
                        val diff = newLocationDate.time - it.timestamp.time
                        val diffInSeconds = diff / divider
                        diffInSeconds >= dwellTimeForIPV4APIInSeconds
                    } ?: false
            else -> false
        }
    }
}
