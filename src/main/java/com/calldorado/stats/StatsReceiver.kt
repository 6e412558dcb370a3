/*
 * Every function passes the context and an event name to Calldorado.j. The track functions supply
 * fixed names such as call_started and aftercall_skipped. JvmStatic lets Java call each one as a
 * static method.
 */
package com.calldorado.stats

import android.content.Context
import android.os.Bundle
import com.calldorado.Calldorado

/** The SDK's stats events; each one is kept through Calldorado's event store. */
object StatsReceiver {
    @JvmStatic
    fun broadcastStats(context: Context, event: String, extras: Bundle?) = Calldorado.j(context, event)

    @JvmStatic
    fun sendEvent(context: Context, event: String) = Calldorado.j(context, event)

    @JvmStatic
    fun sendEventWithExtra(context: Context, event: String, extras: Bundle?) = Calldorado.j(context, event)

    @JvmStatic
    fun trackCallStarted(context: Context) = Calldorado.j(context, "call_started")

    @JvmStatic
    fun trackCallEnded(context: Context) = Calldorado.j(context, "call_ended")

    @JvmStatic
    fun trackNoShow(context: Context) = Calldorado.j(context, "aftercall_skipped")

    @JvmStatic
    fun trackDisabled(context: Context) = Calldorado.j(context, "cdo_disabled")
}
