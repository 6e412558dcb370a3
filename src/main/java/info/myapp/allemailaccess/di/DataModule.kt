/*
 * Builds the Koin module for the data layer, which binds each repository and manager interface to
 * the class that implements it. The module value is created once and passes itself to
 * registerDefinitions. Each binding there calls a Scope extension function, which pulls its inputs
 * from the same Koin graph with get() or uses the application context through androidContext().
 * Inputs such as the DAOs, shared preferences and the consent use case are not defined in this
 * file, so another loaded module must provide them. If none does, the call fails only when that
 * type is first requested.
 */
package info.myapp.allemailaccess.di

import android.app.Activity
import info.myapp.allemailaccess.attachments.AttachmentManager
import info.myapp.allemailaccess.attachments.IAttachmentManager
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.data.repos.EventRepository
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.data.repositories.preferences.CMPRepositoryImpl
import info.myapp.allemailaccess.data.repositories.remoteconfig.RemoteConfigRepositoryImpl
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository
import info.myapp.allemailaccess.presentation.base.cmp.CMPManager
import info.myapp.allemailaccess.reminder.data.local.RemindersRepositoryImpl
import info.myapp.allemailaccess.reminder.data.local.repository.EmailProvidersRepositoryImpl
import info.myapp.allemailaccess.reminder.data.remote.GeoCoderManagerImpl
import info.myapp.allemailaccess.reminder.data.remote.GeofenceManagerImpl
import info.myapp.allemailaccess.reminder.data.remote.LocationManagerImpl
import info.myapp.allemailaccess.reminder.data.remote.repository.PlacesRepositoryImpl
import info.myapp.allemailaccess.reminder.domain.GeoCoderManager
import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.domain.LocationManager
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import info.myapp.allemailaccess.templates.data.ITemplatesRepository
import info.myapp.allemailaccess.templates.data.TemplatesRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * The DSL block only hands itself to registerDefinitions, so every binding lives in that function,
 * and getDataModule always returns this same Module instance.
 */
private val dataModule = module {
    registerDefinitions(this)
}

private fun Scope.createGeofenceManager() = GeofenceManagerImpl(
    context = androidContext()
)


/**
 * The context is the application context that KoinHelper registers, not an activity, so this
 * helper is not tied to any screen's lifetime.
 */
private fun Scope.createDateHelper() = DateHelper(
    context = androidContext()
)

fun getDataModule() = dataModule

/**
 * Every binding uses factory, so Koin builds a new object on each get or inject instead of caching
 * one. The type argument is the interface, so consumers must ask for that interface and not the
 * Impl class.
 */
private fun registerDefinitions(module: Module) {
    module.factory<RemindersRepository> { createRemindersRepository() }
    module.factory<PlacesRepository> { createPlacesRepository() }
    module.factory<EmailProvidersRepository> { createEmailProvidersRepository() }
    module.factory<ITemplatesRepository> { createTemplatesRepository() }
    module.factory<IEventRepository> { createEventRepository() }
    module.factory<IAttachmentManager> { createAttachmentManager() }
    module.factory<GeoCoderManager> { createGeoCoderManager() }
    module.factory<LocationManager> { createLocationManager() }
    module.factory<GeofenceManager> { createGeofenceManager() }
    module.factory<DateHelper> { createDateHelper() }
    module.factory<CMPRepository> { createCMPRepository() }
    module.factory<RemoteConfigRepository> { createRemoteConfigRepository() }
    // The lambda forwards the caller's ParametersHolder, so resolving CMPManager without passing
    // an Activity fails inside createCMPManager.
    module.factory<CMPManager> { params -> createCMPManager(params) }
}

/**
 * reminderDao is resolved purely by its parameter type from whatever module in the graph supplies
 * it.
 */
private fun Scope.createRemindersRepository() = RemindersRepositoryImpl(
    reminderDao = get()
)


/**
 * placesApiService comes from the single in NetworkModule, so every new repository instance shares
 * one Retrofit service.
 */
private fun Scope.createPlacesRepository() = PlacesRepositoryImpl(
    placesApiService = get()
)

private fun Scope.createCMPRepository() = CMPRepositoryImpl(
    androidContext()
)

/**
 * There are no dependencies, so each request simply constructs a fresh instance.
 */
private fun Scope.createRemoteConfigRepository() = RemoteConfigRepositoryImpl(
)

// The activity is supplied by the caller as a definition parameter.
private fun Scope.createCMPManager(params: ParametersHolder) = CMPManager(
    activity = params.get<Activity>(),
    consentRequiredUseCase = get()
)


private fun Scope.createEmailProvidersRepository() = EmailProvidersRepositoryImpl(
    sharedPreferences = get()
)

/**
 * The only argument is resolved by the constructor's parameter type alone.
 */
private fun Scope.createTemplatesRepository() = TemplatesRepository(
    get()
)

private fun Scope.createEventRepository() = EventRepository(
    eventDao = get()
)

private fun Scope.createAttachmentManager() = AttachmentManager(
    context = androidContext()
)

private fun Scope.createGeoCoderManager() = GeoCoderManagerImpl(
    context = androidContext()
)

private fun Scope.createLocationManager() = LocationManagerImpl(
    context = androidContext()
)
