/*
 * Retrofit suspend endpoints for place autocomplete and text-based place lookup, each returning
 * its parsed response model.
 */
package info.myapp.allemailaccess.reminder.data.remote.api

import info.myapp.allemailaccess.reminder.domain.model.AutoComplete
import info.myapp.allemailaccess.reminder.domain.model.SearchPlaces
import retrofit2.http.GET
import retrofit2.http.Query

interface PlacesApiService {
    @GET("queryautocomplete/json?radius=1000")
    suspend fun autoComplete(
        @Query("input") searchKey: String,
        @Query("location") location: String,
        @Query("key") apiKey: String
    ): AutoComplete

    /**
     * Fixed fields request only address, name and geometry, the three properties Candidate reads.
     */
    @GET("findplacefromtext/json?inputtype=textquery&fields=formatted_address,name,geometry")
    suspend fun searchPlaces(
        @Query("locationbias") point: String,
        @Query("input") searchKey: String,
        @Query("key") apiKey: String
    ): SearchPlaces
}
