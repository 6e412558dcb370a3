/*
 * Two volatile flags let threads see whether a config or stats request is already out, and two
 * builders make the JSON bodies. Both bodies start from the same device block: app id, version
 * name and code, Android version, device, mcc and mnc. buildRequestBody adds ids read from the
 * stats preferences, and createPayload adds the config guid and the events.
 */
package app.net

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import org.json.JSONArray
import org.json.JSONObject

/** Flags of the requests in flight, and the bodies of the config and stats requests. */
object ConfigRequestState {
    /**
     * Volatile only makes changes visible across threads; checking a flag and then setting it is
     * not one atomic step.
     */
    @Volatile
    var configDispatching = false

    @Volatile
    var statsDispatching = false

    private fun device(context: Context) = JsonBuilder {
        it.put("app-id", StatsUtils.getApplicationId(context))
        it.put("app-version", StatsUtils.getVersionName(context))
        it.put("app-version-code", StatsUtils.getVersionCode(context))
        it.put("android-version", StatsUtils.getAndroidVersion())
        it.put("device", StatsUtils.getAndroidModelManufacturer())
        it.put("mcc", StatsUtils.getMcc(context))
        it.put("mnc", StatsUtils.getMnc(context))
    }

    /**
     * The referral and advertisementId arguments win over the stored values. A key whose value
     * ends up null is left out, because JSONObject.put with a null value removes the mapping.
     */
    fun buildRequestBody(context: Context, referral: String?, advertisementId: String?): JSONObject {
        val prefs = StatsUtils.prefs(context).sharedPreferences
        return device(context).apply {
            // Falls back to an empty string, so cgid is always present, unlike the ids below it.
            put("cgid", prefs.getString("cgid", ""))
            put("referral", referral ?: prefs.getString("install_referer", null))
            put("advid", advertisementId ?: prefs.getString("advertising_id", null))
            put("cdo-clid", prefs.getString("cdo_clid", null))
            put("acid", prefs.getString("acid", null))
            put("apid", prefs.getString("apid", null))
        }
    }

    /**
     * Each event is serialized with asJson in list order; an empty list gives an empty events
     * array.
     */
    fun createPayload(context: Context, events: List<Event>): JSONObject = device(context).apply {
        put("cgid", StatsUtils.prefs(context).getCfgGuid())
        put("events", JSONArray(events.map { it.asJson() }))
    }
}
