/*
 * Autocomplete response; predictions may be null if the JSON lacks it.
 */
package info.myapp.allemailaccess.reminder.domain.model

data class AutoComplete(
    val predictions: List<Prediction>?
)
