/*
 * Suspending place lookups: autocomplete of a search key near a location, and a place search
 * around a point, each passing an API key.
 */
package info.myapp.allemailaccess.reminder.domain.repository

import info.myapp.allemailaccess.reminder.domain.model.AutoComplete
import info.myapp.allemailaccess.reminder.domain.model.SearchPlaces

interface PlacesRepository {
    
    suspend fun searchAutoComplete(searchKey: String, location: String, apiKey: String): AutoComplete
    
    suspend fun searchPlaces(point: String, searchKey: String, apiKey: String): SearchPlaces
}
