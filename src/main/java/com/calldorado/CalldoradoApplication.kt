/*
 * Each instance builds its Configs, PhoneStateData and WICController once, in its constructor, and
 * the getters hand the same objects back every time. Callers reach it through getInstance, which
 * keeps a single instance tied to the application context. Only screenState and dialogResult are
 * plain mutable fields that any caller may set.
 */
package com.calldorado

import android.content.Context
import com.calldorado.configs.Configs
import com.calldorado.log.DebugLog
import com.calldorado.phone.PhoneStateData
import com.calldorado.ui.wic.WICController

/** The SDK's process-wide state: its configs, the call state and the in-call overlay. */
class CalldoradoApplication private constructor(private val context: Context) {

    enum class ScreenState { AFTERCALL_SCREEN }

    @JvmField
    var screenState: ScreenState? = null

    /**
     * The JVM name keeps the property getter apart from getConfigs below; both would otherwise
     * compile to the same Java method.
     */
    @get:JvmName("configs")
    val configs = Configs(context)
    private val phoneStateData = PhoneStateData(context)
    private val wicController = WICController(context)

    fun getConfigs(): Configs = configs

    fun getPhoneStateData(): PhoneStateData = phoneStateData

    fun getWicController(): WICController = wicController

    /**
     * Builds a new ColorCustomization on every call; it reads colours from preferences, so every
     * copy returns the same values.
     */
    fun getColorCustomization() = ColorCustomization(context)

    fun colorCustomization() = getColorCustomization()

    /** Told whether the user accepts the sale of their data when they change it on the state legislation screen. */
    @JvmField
    var dialogResult: Calldorado.USALegislationDialogResult? = null

    /** Comma-separated emergency numbers, from the SDK's resources. */
    fun getEmergencyNumbers(context: Context): String =
        context.getString(com.calldorado.android.R.string.cdo_emergency_numbers)

    /** A call started: counts it for the ads that the aftercall shows. */
    fun handleCallStarted() {
        DebugLog.i("CalldoradoApplication", "handleCallStarted")
        // Counted with the same event counter as the app's own events.
        Calldorado.j(context, "call_started_ads")
    }

    companion object {
        @Volatile
        private var instance: CalldoradoApplication? = null

        /**
         * The first check runs without the lock, and the volatile field makes a published instance
         * visible to it. A context whose application context differs from the stored one gets a
         * new instance, which replaces the old one.
         */
        @JvmStatic
        fun getInstance(context: Context): CalldoradoApplication =
            instance?.takeIf { it.context === context.applicationContext } ?: synchronized(this) {
                // Rechecked under the lock, so two threads racing past the first check build only
                // one instance.
                instance?.takeIf { it.context === context.applicationContext } ?: CalldoradoApplication(context.applicationContext).also { instance = it }
            }
    }
}
