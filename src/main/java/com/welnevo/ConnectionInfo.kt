/*
 * Holds connection records and the JSON helpers used to store their parts. A cell tower and a
 * location each write themselves as short-key JSON and are parsed back by String extensions. Those
 * parsers log bad input and return null instead of throwing. The JSONObject getters at the end
 * return null for missing or JSON-null fields, and the cell tower parser relies on them for its
 * optional fields.
 */
package com.welnevo

import org.json.JSONException
import org.json.JSONObject

/**
 * A two-way contract: fromJson should give back what toJson was given.
 */
interface JsonConverter<I, O> {
    fun toJson(input: I): O
    fun fromJson(input: O): I
}

data class CellTower(val cellId: Long, val areaCode: Int?, val mcc: String?, val mnc: String?) {
    /**
     * A null value passed to put removes the key. A tower with a null mcc therefore has no "mcc"
     * key, which getStringOrNull reads back as null.
     */
    fun toJson(): JSONObject = JSONObject().put("cid", cellId).put("tac", areaCode).put("mcc", mcc).put("mnc", mnc)
}

/** Parses a cell tower written by [CellTower.toJson]; a missing, blank or broken one is logged and gives null. */
fun String?.toCellTower(): CellTower? {
    // Null, empty or blank input is logged at debug level and gives no tower.
    if (isNullOrBlank()) {
        Logger.debug("CellTower", "no cell tower")
        return null
    }
    return try {
        val json = JSONObject(this)
        // "cid" is required: if it is missing, getLong throws JSONException, which is caught
        // below. The other three fields may be absent.
        CellTower(json.getLong("cid"), json.getIntOrNull("tac"), json.getStringOrNull("mcc"), json.getStringOrNull("mnc"))
    } catch (e: JSONException) {
        Logger.warn("CellTower", "bad cell tower $this", e.toString())
        null
    }
}

/**
 * accuracy is written as a double and read back with toFloat.
 */
data class LocationCoreResult(val latitude: Double, val longitude: Double, val accuracy: Float, val time: Long) {
    fun toJsonString(): String =
        JSONObject().put("lat", latitude).put("lng", longitude).put("acc", accuracy.toDouble()).put("time", time).toString()
}

/**
 * Any failure gives null, including an empty string or a missing key, since JSONObject throws
 * JSONException for both.
 */
fun String.toLocationCoreResult(): LocationCoreResult? = try {
    JSONObject(this).run { LocationCoreResult(getDouble("lat"), getDouble("lng"), getDouble("acc").toFloat(), getLong("time")) }
} catch (e: JSONException) {
    Logger.warn("LocationCoreResult", "bad location $this", e.toString())
    null
}

data class ConnectionInfo(
    val id: String,
    val connectionType: Int? = null,
    val mobileSubtype: Int? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val cellTower: CellTower? = null,
    val wifiBssid: String? = null,
    val isRoaming: Boolean = false,
    val location: LocationCoreResult? = null,
    val nrState: Int? = null,
    val lastTaskTime: Long? = null,
)

/**
 * isNull is true both for a missing key and for JSON null. An explicit null and an absent field
 * are therefore read the same way.
 */
fun JSONObject.getIntOrNull(name: String): Int? = if (isNull(name)) null else getInt(name)

fun JSONObject.getLongOrNull(name: String): Long? = if (isNull(name)) null else getLong(name)

fun JSONObject.getStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

fun JSONObject.getBooleanOrNull(name: String): Boolean? = if (isNull(name)) null else getBoolean(name)
