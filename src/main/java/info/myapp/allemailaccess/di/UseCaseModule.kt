/*
 * Registers the app's use cases with Koin so that screens and view models can obtain them without
 * constructing them by hand. Each definition wraps repositories, managers or other use cases that
 * Koin resolves with get<T>() from whatever modules are loaded alongside this one. Those providers
 * must be declared there, or Koin fails when the use case is first requested. Each injection of a
 * use case yields a new object, while its dependencies keep whatever scope their own modules give
 * them.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.attachments.DeleteAttachmentUseCase
import info.myapp.allemailaccess.attachments.GetAttachmentsUseCase
import info.myapp.allemailaccess.attachments.IAttachmentManager
import info.myapp.allemailaccess.attachments.RenameAttachmentUseCase
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.calendar.data.useCases.DeleteEventUseCase
import info.myapp.allemailaccess.calendar.data.useCases.EditEventUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventByIdUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsFromDateUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsUseCase
import info.myapp.allemailaccess.calendar.data.useCases.NewEventUseCase
import info.myapp.allemailaccess.data.cmp.usecases.GetCMPAdditionalConsentsUseCaseImpl
import info.myapp.allemailaccess.data.cmp.usecases.IsConsentRequiredUseCaseImpl
import info.myapp.allemailaccess.data.cmp.usecases.IsUserInCMPCountryImpl
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.GetCMPAdditionalConsentsUseCase
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsUserInCMPCountry
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.FetchRemoteConfigDataUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.GetLegalUrlsUseCase
import info.myapp.allemailaccess.presentation.base.cmp.usecases.PrepareMainScreenForCmpState
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import info.myapp.allemailaccess.reminder.domain.GeoCoderManager
import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.domain.LocationManager
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import info.myapp.allemailaccess.reminder.domain.usecases.AddReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.AutoCompleteUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.DeleteReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetAllRemindersUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationAddressUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProviderIndicesUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProvidersUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.IsEditModeShownUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.IsFirstTimeEditUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SearchPlacesUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetEditModeShownUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetFirstTimeEditCompletedUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetSelectedProviderIndicesUseCase
import info.myapp.allemailaccess.templates.data.AddTemplateUseCase
import info.myapp.allemailaccess.templates.data.DeleteTemplateUseCase
import info.myapp.allemailaccess.templates.data.GetTemplatesUseCase
import info.myapp.allemailaccess.templates.data.ITemplatesRepository
import info.myapp.allemailaccess.templates.data.UpdateTemplateUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin module for Domain layer Use Cases
 *
 * - Use Cases are factory scoped (new instance per injection)
 * - CMP use cases are bound to their interfaces
 */
private val useCaseModule = module {

    // Koin calls this lambda again for every injection, so the RemindersRepository lookup happens
    // per request rather than once when the module is loaded.
    factory { 
        GetAllRemindersUseCase(get<RemindersRepository>())
    }
    
    factory { 
        GetReminderUseCase(get<RemindersRepository>())
    }
    
    // Adding and deleting a reminder both also take the GeofenceManager, and both dependencies
    // must resolve or the use case cannot be built at all.
    factory { 
        AddReminderUseCase(get<RemindersRepository>(), get<GeofenceManager>())
    }
    
    factory { 
        DeleteReminderUseCase(get<RemindersRepository>(), get<GeofenceManager>())
    }
    
    // GetLocationUseCase relies on LocationManager only, while the place search, autocomplete and
    // address lookup below use PlacesRepository or GeoCoderManager.
    factory { 
        GetLocationUseCase(get<LocationManager>())
    }
    
    factory { 
        AutoCompleteUseCase(get<PlacesRepository>())
    }
    
    factory { 
        SearchPlacesUseCase(get<PlacesRepository>())
    }
    
    factory { 
        GetLocationAddressUseCase(get<GeoCoderManager>())
    }
    
    // The seven provider and edit-mode use cases from here on all resolve
    // EmailProvidersRepository, so each getter and its matching setter go through the same
    // repository type.
    factory { 
        GetSelectedProvidersUseCase(get<EmailProvidersRepository>())
    }
    
    factory { 
        GetSelectedProviderIndicesUseCase(get<EmailProvidersRepository>())
    }
    
    factory { 
        SetSelectedProviderIndicesUseCase(get<EmailProvidersRepository>())
    }
    
    factory { 
        IsFirstTimeEditUseCase(get<EmailProvidersRepository>())
    }
    
    factory { 
        SetFirstTimeEditCompletedUseCase(get<EmailProvidersRepository>())
    }
    
    factory { 
        IsEditModeShownUseCase(get<EmailProvidersRepository>())
    }
    
    factory { 
        SetEditModeShownUseCase(get<EmailProvidersRepository>())
    }
    
    // Template, attachment and calendar event use cases below each take exactly one dependency,
    // ITemplatesRepository, IAttachmentManager or IEventRepository respectively, requested by
    // interface type.
    factory { 
        AddTemplateUseCase(get<ITemplatesRepository>())
    }
    
    factory { 
        UpdateTemplateUseCase(get<ITemplatesRepository>())
    }
    
    factory { 
        DeleteTemplateUseCase(get<ITemplatesRepository>())
    }
    
    factory { 
        GetTemplatesUseCase(get<ITemplatesRepository>())
    }
    
    factory { 
        GetAttachmentsUseCase(get<IAttachmentManager>())
    }
    
    factory { 
        RenameAttachmentUseCase(get<IAttachmentManager>())
    }
    
    factory { 
        DeleteAttachmentUseCase(get<IAttachmentManager>())
    }
    
    factory { 
        DeleteEventUseCase(get<IEventRepository>())
    }
    
    factory { 
        EditEventUseCase(get<IEventRepository>())
    }
    
    factory { 
        GetEventByIdUseCase(get<IEventRepository>())
    }
    
    factory { 
        GetEventsUseCase(get<IEventRepository>())
    }
    
    factory { 
        GetEventsFromDateUseCase(get<IEventRepository>())
    }
    
    factory { 
        NewEventUseCase(get<IEventRepository>())
    }
    
    // The three CMP entries are registered under their interface type with an Impl class behind
    // it. Callers must ask for GetCMPAdditionalConsentsUseCase, IsConsentRequiredUseCase or
    // IsUserInCMPCountry, because requesting the Impl class directly finds no definition in this
    // module.
    factory<GetCMPAdditionalConsentsUseCase> { 
        GetCMPAdditionalConsentsUseCaseImpl(get<CMPRepository>())
    }
    
    factory<IsConsentRequiredUseCase> { 
        IsConsentRequiredUseCaseImpl(get<CMPRepository>())
    }
    
    factory<IsUserInCMPCountry> { 
        IsUserInCMPCountryImpl(get<CMPRepository>())
    }
    
    // Fetching remote config and reading legal URLs both go through RemoteConfigRepository.
    factory { 
        FetchRemoteConfigDataUseCase(get<RemoteConfigRepository>())
    }
    
    // This entry depends on another entry of this same module through its interface binding, so
    // the GetCMPAdditionalConsentsUseCase definition above must stay bound to that interface.
    // Declaration order inside the module does not matter, because Koin resolves dependencies only
    // when an instance is created.
    factory { 
        ShouldAllowPersonalisedAdsUseCase(get<GetCMPAdditionalConsentsUseCase>())
    }
    
    // This entry likewise consumes the IsConsentRequiredUseCase binding from this module, so
    // renaming or unbinding that interface breaks construction of PrepareMainScreenForCmpState.
    factory {
        PrepareMainScreenForCmpState(get<IsConsentRequiredUseCase>())
    }
    
    factory { 
        GetLegalUrlsUseCase(get<RemoteConfigRepository>())
    }

}

/**
 * Returns the module held by the private val, which is built once, so repeated calls hand back the
 * same Module object rather than a new one.
 */
fun getUseCaseModule(): Module {
    return useCaseModule
}
