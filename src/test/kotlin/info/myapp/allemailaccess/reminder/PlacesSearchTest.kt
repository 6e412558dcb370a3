package info.myapp.allemailaccess.reminder

import info.myapp.allemailaccess.di.buildGson
import info.myapp.allemailaccess.di.buildOkHttpClient
import info.myapp.allemailaccess.di.buildPlacesApiService
import info.myapp.allemailaccess.di.buildRetrofit
import info.myapp.allemailaccess.reminder.data.remote.repository.PlacesRepositoryImpl
import info.myapp.allemailaccess.reminder.domain.usecases.AutoCompleteUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SearchPlacesUseCase
import kotlinx.coroutines.runBlocking
import maps.places.PlacesServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The place search of the add-reminder screen, through the app's Retrofit PlacesApiService. */
class PlacesSearchTest {

    private val server = PlacesServer(PlacesServer.load(), 0).start()
    private val repository = PlacesRepositoryImpl(
        buildPlacesApiService(buildRetrofit(buildOkHttpClient(), server.baseUrl, buildGson()))
    )

    @After
    fun tearDown() = server.stop()

    @Test
    fun autoCompleteMatchesEveryWordAndPutsTheNearestFirst() = runBlocking {
        val autoComplete = AutoCompleteUseCase(repository)

        val nearLondon = autoComplete("brid", "51.51,-0.12", "key").predictions!!.map { it.description }
        val nearNewYork = autoComplete("brid", "40.75,-73.98", "key").predictions!!.map { it.description }

        assertEquals(listOf("Tower Bridge", "Brooklyn Bridge"), nearLondon.map { it!!.substringBefore(",") })
        assertEquals(listOf("Brooklyn Bridge", "Tower Bridge"), nearNewYork.map { it!!.substringBefore(",") })
        assertEquals(
            listOf("Tower Bridge"),
            autoComplete("tower bri", "40.75,-73.98", "key").predictions!!.map { it.description!!.substringBefore(",") }
        )
        assertEquals(emptyList<Any>(), autoComplete("harbour bridge", "51.51,-0.12", "key").predictions)
    }

    @Test
    fun findPlaceGivesTheChosenSuggestionOrTheNearestMatch() = runBlocking {
        val searchPlaces = SearchPlacesUseCase(repository)

        val chosen = searchPlaces("40.75,-73.98", "Tower Bridge, Tower Bridge Rd, London SE1 2UP, United Kingdom", "key")
            .candidates.first()
        val nearest = searchPlaces("55.68,12.57", "central station", "key").candidates.first()

        assertEquals("Tower Bridge" to 51.5055, chosen.name to chosen.geometry.location.lat)
        assertEquals("Copenhagen Central Station", nearest.name)
        assertEquals(emptyList<Any>(), searchPlaces("55.68,12.57", "opera house", "key").candidates)
    }
}
