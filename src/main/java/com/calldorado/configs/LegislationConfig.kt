/*
 * Activation and initialization are read from Calldorado's preferences on every call, while the
 * other flags and values live in this class's own file. The two body builders turn a UsaStates
 * entry into the title and text of the state legislation screens.
 */
package com.calldorado.configs

import android.content.Context
import com.calldorado.Calldorado
import com.calldorado.android.R
import com.calldorado.util.LegislationUtil.UsaStates

/**
 * The SDK's legal and activation state. It counts as initialized once the app started it
 * (Calldorado.r) and as activated once the user accepted every condition (Calldorado.a).
 */
class LegislationConfig(private val context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_legislation", Context.MODE_PRIVATE)

    fun isSdkInitialized() = Calldorado.isStarted(context)

    /**
     * Example: EULA accepted while the privacy policy is not gives false; conditions never stored
     * default to false.
     */
    fun isActivated() = Calldorado.c(context).values.all { it }

    fun isAlwaysActive() = prefs.getBoolean("always_active", false)

    /** The handshake with the SDK's server is made when it starts. */
    fun isHandshakeDone() = isSdkInitialized()

    /**
     * Null until a value has been stored.
     */
    fun getClid(): String? = prefs.getString("clid", null)

    /**
     * Follows isActivated on every call, so the tag changes as soon as a condition changes.
     */
    fun getBroadcastTag() = if (isActivated()) "activated" else "not_activated"

    fun isFirstCallAfterUpdate() = prefs.getBoolean("first_call_after_update", false)

    fun setFirstCallAfterUpdate(value: Boolean) = prefs.edit().putBoolean("first_call_after_update", value).apply()

    /**
     * Reads -1 until a day has been stored.
     */
    fun getLastDayOfYear() = prefs.getInt("last_day_of_year", -1)

    fun setLastDayOfYear(day: Int) = prefs.edit().putInt("last_day_of_year", day).apply()

    /** The legal page that the state legislation texts link to: the privacy policy the app set. */
    fun legalUrl(): String? = Calldorado.getPrivacyPolicyUrl(context)

    /**
     * Example: law "L" with abbreviation "AB" gives "L (AB)"; a state with no law gets the
     * no-legislation title.
     */
    fun bodyTitle(context: Context, state: UsaStates): String =
        state.law?.let { "$it (${state.abbreviation})" } ?: context.getString(R.string.cdo_state_legislation_title_none)

    /** The state's law text; "###" marks the link to the legal page. */
    fun bodyContent(context: Context, state: UsaStates): String =
        if (state.law == null) context.getString(R.string.cdo_no_legislation_header)
        else context.getString(R.string.cdo_state_legislation_body, state.label(), state.law, state.abbreviation)
}
