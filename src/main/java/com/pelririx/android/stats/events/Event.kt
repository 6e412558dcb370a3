/*
 * Stores one event as a Room table row and renders it as JSON for output. Room numbers the rows
 * itself, and the secondary constructor lets callers leave the id out. asJson writes the same six
 * fields either way and adds optional-params only when the stored text is not blank, parsing that
 * text back into a JSON object.
 */
package com.pelririx.android.stats.events

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.net.JsonBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

@Entity
data class Event(

    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "event_name")
    val name: InternalEventKey,

    @ColumnInfo(name = "event_id")
    val eventId: String,

    @ColumnInfo(name = "time")
    val time: Long,

    @ColumnInfo(name = "cgid")
    val cgid: String,


    @ColumnInfo(name = "optional_params")
    var optionalParams: String? = null
) {

    constructor(
        name: InternalEventKey,
        eventId: String,
        time: Long,
        cgid: String,
        optionalParams: String? = null
    ) : this(0, name, eventId, time, cgid, optionalParams)

    /**
     * Formats epoch milliseconds as UTC clock time, ignoring the date: 3_723_004 becomes
     * 01:02:03.004.
     */
    private fun getPrettyTime(time: Long): String {
        val date = Date(time)
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat.format(date)
    }

    fun asJson(): JSONObject =
        if (optionalParams.isNullOrBlank())
            JsonBuilder {
                it.put("name", name.printableName)
                it.put("id", eventId)
                it.put("sequence", id)
                it.put("time", time.toString())
                it.put("time-pretty", getPrettyTime(time))
                it.put("cgid", cgid)
            }
        else
            JsonBuilder {
                it.put("name", name.printableName)
                it.put("id", eventId)
                it.put("sequence", id)
                it.put("time", time.toString())
                it.put("time-pretty", getPrettyTime(time))
                it.put("cgid", cgid)
                // JSONObject throws JSONException if the stored text is not a JSON object; null or
                // blank text takes the first branch instead.
                it.put("optional-params", optionalParams?.let { JSONObject(it) })
            }

}
