/*
 * Converts a ConnectionInfo to and from a JSONObject under fixed "device_connection_*" keys.
 * toJson always writes the id and the roaming flag, and writes every other field only when it is
 * non-null, with the cell tower and location stored as their own serialized forms. fromJson reads
 * each key back through the OrNull helpers, so a key that is absent becomes null.
 */
package com.welnevo

import org.json.JSONObject

class ConnectionInfoJsonMapper : JsonConverter<ConnectionInfo, JSONObject> {
    /**
     * Null fields are left out rather than written as JSON null, so fromJson reads them as missing
     * keys and restores null.
     */
    override fun toJson(input: ConnectionInfo): JSONObject {
        return JSONObject().apply {
            put("device_connection_id", input.id)
            input.startTime?.let { put("device_connection_start_time", it) }
            input.endTime?.let { put("device_connection_end_time", it) }
            input.connectionType?.let { put("device_connection_type", it) }
            input.mobileSubtype?.let { put("device_connection_mobile_subtype", it) }
            input.wifiBssid?.let { put("device_connection_wifi_bssid", it) }
            input.cellTower?.toJson()?.let { put("device_connection_cell_tower", it) }
            put("device_connection_is_roaming", input.isRoaming)
            input.location?.toJsonString()?.let { put("device_connection_location", it) }
            input.nrState?.let { put("device_connection_nr_state", it) }
            input.lastTaskTime?.let { put("device_connection_last_task_time", it) }
        }
    }

    /**
     * getString on the id throws a JSONException when the key is absent, while a missing roaming
     * flag falls back to false.
     */
    override fun fromJson(input: JSONObject): ConnectionInfo {
        return ConnectionInfo(
            id = input.getString("device_connection_id"),
            connectionType = input.getIntOrNull("device_connection_type"),
            mobileSubtype = input.getIntOrNull("device_connection_mobile_subtype"),
            startTime = input.getLongOrNull("device_connection_start_time"),
            endTime = input.getLongOrNull("device_connection_end_time"),
            // A missing or blank cell tower is logged by the parser, so it also gets null input
            cellTower = input.getStringOrNull("device_connection_cell_tower").toCellTower(),
            wifiBssid = input.getStringOrNull("device_connection_wifi_bssid"),
            isRoaming = input.getBooleanOrNull("device_connection_is_roaming") ?: false,
            location = input.getStringOrNull("device_connection_location")?.toLocationCoreResult(),
            nrState = input.getIntOrNull("device_connection_nr_state"),
            lastTaskTime = input.getLongOrNull("device_connection_last_task_time")
        )
    }
}
