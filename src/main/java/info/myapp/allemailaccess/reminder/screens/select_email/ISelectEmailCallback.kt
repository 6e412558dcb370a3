/*
 * Receives the provider that a user confirms in the email-selection dialog.
 */
package info.myapp.allemailaccess.reminder.screens.select_email

import info.myapp.allemailaccess.utilities.EmailProvider

interface ISelectEmailCallback {
    fun selected(emailProvider: EmailProvider)
}
