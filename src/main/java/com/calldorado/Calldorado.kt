/*
 * Every setter writes to one private preferences file, with a prefix for each kind of entry (event
 * counts, conditions, colours, toggles), so the kinds never share keys and keptEvents can pick out
 * the counters by key alone. Writes use apply: readers in the same process see them at once, while
 * the disk write finishes later. Counting, reading and removing events are synchronized on the
 * object, so a caller can read keptEvents, send them and then call removeKeptEvents without losing
 * events counted in between. Only the aftercall card is kept in memory rather than in the file.
 */
package com.calldorado

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import com.calldorado.ui.aftercall.CallerIdActivity
import com.calldorado.ui.views.custom.CalldoradoCustomView
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.calldorado.util.third_party.ThirdPartyListener

/**
 * The SDK's entry points that the app calls. Its state (events, accepted conditions, data-sell and
 * premium flags, colours, settings toggles) is kept in the SDK's preferences.
 */
object Calldorado {
    /**
     * Every entry below lives in this one file, so clearing it resets every stored setting at
     * once.
     */
    private const val PREFS = "calldorado_sdk"
    private const val EVENT_PREFIX = "event_"
    private const val CONDITION_PREFIX = "condition_"
    private const val COLOR_PREFIX = "color_"
    private const val TOGGLE_PREFIX = "toggle_"
    private const val DATA_SELL = "data_sell_allowed"
    private const val PREMIUM = "premium_user"
    private const val PRIVACY_POLICY_URL = "privacy_policy_url"
    private const val STARTED = "sdk_started"
    private const val DELETE_RESULT = "delete_user_data_result"

    /**
     * Both must be accepted for LegislationConfig to count the SDK as activated.
     */
    enum class Condition { EULA, PRIVACY_POLICY }

    enum class SettingsToggle { COMPLETED_CALL, MISSED_CALL, NO_ANSWER_CALL, REAL_TIME_CALLER_ID, UNKNOWN_CALL }

    /**
     * The constant names, not their ordinals, form the stored keys, so renaming a constant leaves
     * its saved colour unread.
     */
    enum class ColorElement {
        MainColor, ToolbarColor, FeatureBgColor, MainTextColor, NavigationColor, AccentColor,
        DarkAccentColor, TabIconButtonTextColor, SelectedTabIconColor, TabIconSelectedColor,
        FeatureViewCloseColor, NativeFieldToolbarColor, NativeFieldCloseColor
    }

    interface OnPhoneReadyCallback {
        fun onPhoneReady(phoneNumber: String)
    }

    interface USALegislationDialogResult {
        fun onResult(accepted: Boolean)
    }

    /**
     * o calls exactly one of these, on the caller's thread: a with a new config once the SDK has
     * been started, b otherwise.
     */
    interface OnInAppAdsSdkConfigsReady {
        fun a(adManagerConfig: AdManagerConfig)
        fun b()
    }

    /**
     * Always goes through the application context, so any context passed in reaches the same
     * preferences.
     */
    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Accepts (or withdraws) the given conditions. */
    @JvmStatic
    fun a(context: Context, conditions: Map<Condition, Boolean>) {
        val editor = prefs(context).edit()
        // Only the conditions in the map are written; the others keep their stored state.
        conditions.forEach { (condition, accepted) -> editor.putBoolean(CONDITION_PREFIX + condition.name, accepted) }
        editor.apply()
    }

    /** Stores whether the user's data may be sold. */
    @JvmStatic
    fun b(context: Context, dataSellAllowed: Boolean) {
        prefs(context).edit().putBoolean(DATA_SELL, dataSellAllowed).apply()
    }

    /** The accepted state of every condition; one never accepted reads false. */
    @JvmStatic
    fun c(context: Context): Map<Condition, Boolean> =
        Condition.values().associateWith { prefs(context).getBoolean(CONDITION_PREFIX + it.name, false) }

    /** Whether the user's data may be sold; a new user, not opted out, reads true. */
    @JvmStatic
    fun d(context: Context): Boolean = prefs(context).getBoolean(DATA_SELL, true)

    /** True in the app's main process only, whose name is the package name. */
    @JvmStatic
    fun e(context: Context): Boolean {
        // Application.getProcessName exists from Android P on. Older versions look up this pid
        // among the running processes, and a null list or no match gives null, which never equals
        // the package name.
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        return name == context.packageName
    }

    /** Whether the SDK counts the user as premium. */
    @JvmStatic
    fun f(context: Context): Boolean = prefs(context).getBoolean(PREMIUM, false)

    /** Keeps the revenue of a shown ad as an event. */
    @JvmStatic
    fun g(context: Context, log: AdRevenuePaidLog) = j(context, "ad_revenue_paid")

    /** Keeps an event: its count goes up by one. */
    @JvmStatic
    @Synchronized
    fun j(context: Context, event: String) {
        val prefs = prefs(context)
        // Example: a stored count of 3 becomes 4, and a first event reads 0 and stores 1. apply
        // updates memory at once, so the next read under the lock sees the new count.
        prefs.edit().putInt(EVENT_PREFIX + event, prefs.getInt(EVENT_PREFIX + event, 0) + 1).apply()
    }

    /** The kept events with their counts. */
    @JvmStatic
    @Synchronized
    fun keptEvents(context: Context): Map<String, Int> = prefs(context).all
        .filter { it.key.startsWith(EVENT_PREFIX) && it.value is Int }
        .map { it.key.removePrefix(EVENT_PREFIX) to it.value as Int }.toMap()

    /** Drops the counts handed on; events kept since then stay. */
    @JvmStatic
    @Synchronized
    fun removeKeptEvents(context: Context, sent: Map<String, Int>) {
        val prefs = prefs(context)
        val editor = prefs.edit()
        // Example: 5 stored and 3 sent leave 2, while 3 sent of 3, or more than are stored, remove
        // the key.
        sent.forEach { (event, count) ->
            val left = prefs.getInt(EVENT_PREFIX + event, 0) - count
            if (left > 0) editor.putInt(EVENT_PREFIX + event, left) else editor.remove(EVENT_PREFIX + event)
        }
        editor.apply()
    }

    /**
     * Counts into the same counter as j, under the name given.
     */
    @JvmStatic
    fun logEvent(context: Context, event: String) = j(context, event)

    /** The app's card that the aftercall screen shows, handed on by [k]. */
    @JvmStatic
    var aftercallView: CalldoradoCustomView? = null
        /**
         * Only k can replace the card. It lives in memory only, so it is null again in a new
         * process.
         */
        private set

    /** Hands on the app's card for the aftercall screen. */
    @JvmStatic
    fun k(context: Context, view: CalldoradoCustomView) {
        // The last card handed on replaces any earlier one.
        aftercallView = view
    }

    /** Stores the colours of the SDK's screens. */
    @JvmStatic
    fun l(context: Context, colors: HashMap<ColorElement, Int>) {
        val editor = prefs(context).edit()
        // Only the given elements are written; getColor returns its default for every other
        // element.
        colors.forEach { (element, color) -> editor.putInt(COLOR_PREFIX + element.name, color) }
        editor.apply()
    }

    /** Stores the privacy-policy URL that the SDK's screens link to. */
    @JvmStatic
    fun m(context: Context, url: String) {
        prefs(context).edit().putString(PRIVACY_POLICY_URL, url).apply()
    }

    /** The privacy-policy URL stored with m, if any. */
    @JvmStatic
    fun getPrivacyPolicyUrl(context: Context): String? = prefs(context).getString(PRIVACY_POLICY_URL, null)

    /** Deletes the user's data: hands the app's cleaner on and keeps its result. */
    @JvmStatic
    fun n(context: Context, cleaner: CalldoradoThirdPartyCleaner) {
        // The result key holds "done" or "fail", depending on which callback the cleaner makes,
        // and an event with the same outcome is counted. Nothing is written until the cleaner
        // calls back.
        cleaner.doCleaningWork(context, object : ThirdPartyListener {
            override fun onAllDone() {
                prefs(context).edit().putString(DELETE_RESULT, "done").apply()
                j(context, "delete_user_data_done")
            }

            override fun onAllFail() {
                prefs(context).edit().putString(DELETE_RESULT, "fail").apply()
                j(context, "delete_user_data_fail")
            }
        })
    }

    /** Hands the ads configuration to the app once the SDK has started. */
    @JvmStatic
    fun o(context: Context, ready: OnInAppAdsSdkConfigsReady) {
        // Whether the SDK has started is read from the flag that r sets.
        if (prefs(context).getBoolean(STARTED, false)) ready.a(AdManagerConfig()) else ready.b()
    }

    /** Stores the settings toggles (the call screens the SDK shows). */
    @JvmStatic
    fun p(context: Context, toggles: Map<SettingsToggle, Boolean>) {
        val editor = prefs(context).edit()
        // Toggles missing from the map keep their stored value.
        toggles.forEach { (toggle, on) -> editor.putBoolean(TOGGLE_PREFIX + toggle.name, on) }
        editor.apply()
    }

    /** Opens the SDK's screen of the latest call. */
    @JvmStatic
    fun q(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application.
        context.startActivity(Intent(context, CallerIdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Starts the SDK once its colours are set. */
    @JvmStatic
    fun r(context: Context) {
        // Only sets the started flag read by isStarted, o and LegislationConfig.isSdkInitialized.
        prefs(context).edit().putBoolean(STARTED, true).apply()
    }

    /** Whether the app has started the SDK (r). */
    @JvmStatic
    fun isStarted(context: Context): Boolean = prefs(context).getBoolean(STARTED, false)

    /** Whether a settings toggle (p) is on; one never set is on. */
    @JvmStatic
    fun isToggleOn(context: Context, toggle: SettingsToggle): Boolean = prefs(context).getBoolean(TOGGLE_PREFIX + toggle.name, true)

    /** A colour set with l, or the given default. */
    @JvmStatic
    fun getColor(context: Context, element: ColorElement, default: Int): Int = prefs(context).getInt(COLOR_PREFIX + element.name, default)
}
