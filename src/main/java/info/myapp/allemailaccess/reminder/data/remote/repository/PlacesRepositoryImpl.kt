/*
 * Implements PlacesRepository by forwarding each call straight to the Retrofit service, so callers
 * depend on the domain interface rather than the HTTP layer, and any exception from the service
 * reaches the caller unchanged.
 */
package info.myapp.allemailaccess.reminder.data.remote.repository

import info.myapp.allemailaccess.reminder.data.remote.api.PlacesApiService
import info.myapp.allemailaccess.reminder.domain.model.AutoComplete
import info.myapp.allemailaccess.reminder.domain.model.SearchPlaces
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository

class PlacesRepositoryImpl(private val placesApiService: PlacesApiService) : PlacesRepository {

    override suspend fun searchAutoComplete(
        searchKey: String,
        location: String,
        apiKey: String
    ): AutoComplete {
        return placesApiService.autoComplete(searchKey, location, apiKey)
    }

    override suspend fun searchPlaces(
        point: String,
        searchKey: String,
        apiKey: String
    ): SearchPlaces {
        // The point argument is sent as the locationbias query parameter.
        return placesApiService.searchPlaces(point, searchKey, apiKey)
    }

}
