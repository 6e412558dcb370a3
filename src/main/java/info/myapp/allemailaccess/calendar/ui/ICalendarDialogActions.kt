/*
 * Declares callbacks for a dialog's positive and negative buttons.
 */
package info.myapp.allemailaccess.calendar.ui

interface ICalendarDialogActions {
    fun onPositiveActionPressed()
    fun onNegativeActionPressed()
}
