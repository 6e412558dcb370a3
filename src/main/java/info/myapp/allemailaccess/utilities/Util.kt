/*
 * A singleton holding the string keys for side-navigation and feature events. It also has helpers
 * that colour the system bars, read and write the tour flag through the context's preferences, and
 * send the user to the app's system settings.
 */
package info.myapp.allemailaccess.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import info.myapp.allemailaccess.R

/**
 * Event names the app logs, the how-to tour flag and small helpers shared by the screens.
 */
object Util {
    /**
     * The string value of each key is what gets logged, not its Kotlin name; for example,
     * newTemplateFeatureKey is logged as "new_template_feature_shown".
     */
    const val sideNavHomePressedKey = "side_nav_home_pressed"
    const val sideNavCalendarPressedKey = "side_nav_calendar_pressed"
    const val sideNavTemplatesPressedKey = "side_nav_templates_pressed"
    const val sideNavAttachmentsPressedKey = "side_nav_attachments_pressed"
    const val sideNavEditPressedKey = "side_nav_edit_pressed"
    const val sideNavRateUsPressedKey = "side_nav_rate_us_pressed"
    const val sideNavLatestCallPressedKey = "side_nav_latest_call_pressed"
    const val calendarOverviewKey = "calendar_overview"
    const val attachmentOverviewKey = "attachment_overview"
    const val newCalendarEventKey = "new_calendar_event"
    const val newTemplateFeatureKey = "new_template_feature_shown"

    /**
     * This key is private, so the getter and setter below are the only way to reach the tour flag
     * through Util.
     */
    private const val SHOWCASE_FRESH_INSTALL = "showcase_fresh_install"

    /** Colours the status and navigation bars with the app's primary colour. */
    fun applyWindowColors(activity: Activity) {
        // Both bars get the same colorPrimaryDark value.
        val color = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
        activity.window.statusBarColor = color
        activity.window.navigationBarColor = color
    }

    /** Whether the how-to tour was shown (or skipped by finishing the first edit). */
    fun getShowCaseFreshInstall(context: Context): Boolean =
        context.getPrefs().getBoolean(SHOWCASE_FRESH_INSTALL, false)

    fun setShowCaseFreshInstall(context: Context, shown: Boolean) {
        // apply writes to disk in the background, but a get in the same process sees the new value
        // at once.
        context.getPrefs().edit().putBoolean(SHOWCASE_FRESH_INSTALL, shown).apply()
    }

    /** A permission the system no longer asks for: offers the app's settings screen. */
    fun handlePermanentlyDeniedPermission(activity: Activity, requestCode: Int) {
        // Settings opens this app's details page using a package: URI built from its package name;
        // Cancel only closes the dialog.
        AlertDialog.Builder(activity)
            .setMessage(R.string.permission_permanently_denied)
            .setPositiveButton(R.string.go_to_settings) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
