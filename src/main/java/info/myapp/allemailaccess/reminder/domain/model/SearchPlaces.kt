/*
 * Text lookup response holding the list of matching place candidates.
 */
package info.myapp.allemailaccess.reminder.domain.model

data class SearchPlaces(
    val candidates: List<Candidate>
)
