/*
 * Runs a place search around a point and sends the point to the repository with a "point:" prefix,
 * so "a,b" goes out as "point:a,b".
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.model.SearchPlaces
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository

class SearchPlacesUseCase (
    private val placesRepository: PlacesRepository
) {
    suspend operator fun invoke(
        point: String,
        searchKey: String,
        apiKey: String
    ): SearchPlaces =  placesRepository.searchPlaces("point:$point", searchKey, apiKey)

}
