// Stand-in for the data-partner SDK behind DailyInitAppData (a tracking service that collects data
// for its own server, which can't be had here). It only keeps what it was told in preferences.
package com.calldorado.lookup

import android.content.Context

interface SingleMsgIdentifier

class DataPartnerStandIn internal constructor() {
    private fun prefs(context: Context) = context.getSharedPreferences("data_partner_stand_in", Context.MODE_PRIVATE)

    /** Starts collection for the given mode and ids; fails without ids. */
    fun dailyRequests(context: Context, mode: Int, ids: List<Int>, responseWrapper: SingleMsgIdentifier? = null): InAppRatingController {
        if (ids.isEmpty()) return MessageDeliveryReport("no ids")
        prefs(context).edit().putBoolean("running", true).putInt("mode", mode).putString("ids", ids.joinToString(",")).apply()
        return FontColorConstant(0, mode)
    }

    /** Stops collection; answers 1 if it was running. */
    fun dailyMix(context: Context): Int {
        val running = prefs(context).getBoolean("running", false)
        prefs(context).edit().putBoolean("running", false).apply()
        return if (running) 1 else 0
    }

    fun requestDailyMix(context: Context): InAppRatingController =
        if (prefs(context).getBoolean("running", false)) FontColorConstant(0, prefs(context).getInt("mode", 0))
        else MessageDeliveryReport("not running")

    /** Deletes everything kept; answers the ids that were dropped. */
    fun dropConversations(context: Context): String {
        val ids = prefs(context).getString("ids", "") ?: ""
        prefs(context).edit().clear().apply()
        return ids
    }

    fun tooManyRedirectsCount(context: Context): Int = prefs(context).getInt("mode", 0)

    fun downloadedFileCount(context: Context, flag: Boolean): Int = countIds(context, flag)

    fun matchedSubstringCount(context: Context, flag: Boolean): Int = countIds(context, flag)

    private fun countIds(context: Context, running: Boolean): Int =
        if (prefs(context).getBoolean("running", false) == running) (prefs(context).getString("ids", "") ?: "").split(",").count { it.isNotEmpty() } else 0
}

private val standIn = DataPartnerStandIn()

fun requestedCharacterCount(): DataPartnerStandIn = standIn
