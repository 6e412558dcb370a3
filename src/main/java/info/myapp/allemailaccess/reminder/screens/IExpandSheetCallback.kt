/*
 * A single callback the reminder list calls to expand the bottom sheet of its host.
 */
package info.myapp.allemailaccess.reminder.screens

/**
 * Implemented by the activity that hosts the reminder bottom sheet, so the list can open it fully.
 */
interface IExpandSheetCallback {
    fun expandBottomSheet()
}
