/*
 * One autocomplete suggestion; its description text may be null.
 */
package info.myapp.allemailaccess.reminder.domain.model

data class Prediction(
    val description: String?
)
