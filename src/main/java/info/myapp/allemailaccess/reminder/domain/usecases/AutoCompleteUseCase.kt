/*
 * Passes the search key, location and API key unchanged to the places repository's autocomplete
 * query and returns its result.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.model.AutoComplete
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository

class AutoCompleteUseCase (
    private val placesRepository: PlacesRepository
) {
    suspend operator fun invoke(searchKey: String, location: String, apiKey: String) =
        placesRepository.searchAutoComplete(searchKey, location, apiKey)
}
