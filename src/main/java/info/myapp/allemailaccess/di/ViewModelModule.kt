/*
 * Registers the app's screen and receiver ViewModels with Koin dependency injection. The public
 * viewModelModule hands itself to registerViewModels, which adds one viewModel definition per
 * class, each pointing at a private factory function below. Koin calls a factory only when that
 * ViewModel is requested, so none of these constructors run when the module loads. Each factory
 * pulls shared use cases and helpers from the Koin scope and takes per-screen values from the
 * parameters the caller passes. A dependency absent from the loaded modules therefore fails when
 * its ViewModel is first requested, not at startup.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.attachments.AttachmentsViewModel
import info.myapp.allemailaccess.attachments.DeleteAttachmentUseCase
import info.myapp.allemailaccess.attachments.GetAttachmentsUseCase
import info.myapp.allemailaccess.attachments.RenameAttachmentUseCase
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.alarmManager.EventsAlarmReceiverViewModel
import info.myapp.allemailaccess.calendar.data.useCases.DeleteEventUseCase
import info.myapp.allemailaccess.calendar.data.useCases.EditEventUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventByIdUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsFromDateUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsUseCase
import info.myapp.allemailaccess.calendar.data.useCases.NewEventUseCase
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarDayEventViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarPagerViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.EditCalendarViewModel
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsUserInCMPCountry
import info.myapp.allemailaccess.presentation.base.cmp.usecases.PrepareMainScreenForCmpState
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import info.myapp.allemailaccess.presentation.editproviders.viewmodel.EditModeViewModel
import info.myapp.allemailaccess.presentation.home.viewmodel.HomeViewModel
import info.myapp.allemailaccess.presentation.main.viewmodel.MainViewModel
import info.myapp.allemailaccess.presentation.splash.viewmodel.SplashViewModel
import info.myapp.allemailaccess.reminder.domain.usecases.AddReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.AutoCompleteUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.DeleteReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetAllRemindersUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationAddressUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProviderIndicesUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProvidersUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.IsFirstTimeEditUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SearchPlacesUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetEditModeShownUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetFirstTimeEditCompletedUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetSelectedProviderIndicesUseCase
import info.myapp.allemailaccess.reminder.screens.ReminderViewModel
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderViewModel
import info.myapp.allemailaccess.reminder.screens.select_email.SelectEmailViewModel
import info.myapp.allemailaccess.reminder.sp.SharedPreferenceHelper
import info.myapp.allemailaccess.templates.data.AddTemplateUseCase
import info.myapp.allemailaccess.templates.data.DeleteTemplateUseCase
import info.myapp.allemailaccess.templates.data.GetTemplatesUseCase
import info.myapp.allemailaccess.templates.data.UpdateTemplateUseCase
import info.myapp.allemailaccess.templates.ui.TemplateViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Must be in the module list given to Koin at startup; the body only forwards its own receiver to
 * registerViewModels.
 */
val viewModelModule = module {
    registerViewModels(this)
}

/**
 * Takes the Module explicitly and uses with so each viewModel call applies to it. A function of
 * (Scope, ParametersHolder) matches Koin's Scope-receiver definition type, which is why every
 * factory keeps a params argument even when it never reads it.
 */
private fun registerViewModels(module: Module) = with(module) {
    // Each class appears once in this list, and the order of these lines does not affect
    // resolution, because definitions are looked up by type when requested.
    viewModel(definition = ::createAddReminderViewModel)
    viewModel(definition = ::createReminderViewModel)
    viewModel(definition = ::createSelectEmailViewModel)
    viewModel(definition = ::createCalendarPagerViewModel)
    viewModel(definition = ::createCalendarDayEventViewModel)
    viewModel(definition = ::createCalendarViewModel)
    viewModel(definition = ::createEditCalendarViewModel)
    viewModel(definition = ::createEventsAlarmReceiverViewModel)
    viewModel(definition = ::createHomeViewModel)
    viewModel(definition = ::createTemplateViewModel)
    viewModel(definition = ::createAttachmentsViewModel)
    viewModel(definition = ::createSplashViewModel)
    viewModel(definition = ::createMainViewModel)
    viewModel(definition = ::createEditModeViewModel)
}

/**
 * The first two constructor arguments come from the caller's parameters, matched by the types the
 * constructor expects, so the screen must pass both or creation fails. The remaining seven come
 * from the scope.
 */
private fun createAddReminderViewModel(scope: Scope, params: ParametersHolder): AddReminderViewModel =
    AddReminderViewModel(
        params.get(), params.get(),
        scope.get<AddReminderUseCase>(),
        scope.get<GetReminderUseCase>(),
        scope.get<DeleteReminderUseCase>(),
        scope.get<AutoCompleteUseCase>(),
        scope.get<SearchPlacesUseCase>(),
        scope.get<GetLocationUseCase>(),
        scope.get<GetLocationAddressUseCase>()
    )

/**
 * Reads no caller parameters. It shares the DeleteReminderUseCase binding with
 * AddReminderViewModel.
 */
private fun createReminderViewModel(scope: Scope, params: ParametersHolder): ReminderViewModel =
    ReminderViewModel(
        scope.get<GetAllRemindersUseCase>(),
        scope.get<DeleteReminderUseCase>()
    )

/**
 * Needs only GetSelectedProvidersUseCase, the same dependency HomeViewModel receives.
 */
private fun createSelectEmailViewModel(scope: Scope, params: ParametersHolder): SelectEmailViewModel =
    SelectEmailViewModel(scope.get<GetSelectedProvidersUseCase>())

/**
 * The first argument is a required caller parameter, so each pager instance is built around the
 * value the screen passes in. Events come through GetEventsFromDateUseCase.
 */
private fun createCalendarPagerViewModel(scope: Scope, params: ParametersHolder): CalendarPagerViewModel =
    CalendarPagerViewModel(params.get(), scope.get<GetEventsFromDateUseCase>())

/**
 * Same shape as the pager factory but with GetEventsUseCase; the caller parameter is again
 * required.
 */
private fun createCalendarDayEventViewModel(scope: Scope, params: ParametersHolder): CalendarDayEventViewModel =
    CalendarDayEventViewModel(params.get(), scope.get<GetEventsUseCase>())

/**
 * Takes no dependencies. It is still registered so screens obtain it through Koin with the usual
 * ViewModel lifecycle.
 */
private fun createCalendarViewModel(scope: Scope, params: ParametersHolder): CalendarViewModel =
    CalendarViewModel()

/**
 * Combines edit, delete and create use cases with DateHelper, all resolved from the scope with no
 * caller parameters.
 */
private fun createEditCalendarViewModel(scope: Scope, params: ParametersHolder): EditCalendarViewModel =
    EditCalendarViewModel(
        scope.get<EditEventUseCase>(),
        scope.get<DeleteEventUseCase>(),
        scope.get<NewEventUseCase>(),
        scope.get<DateHelper>()
    )

/**
 * scope.androidContext() returns the Context supplied to Koin at startup and throws if none was
 * set. It is the only factory here that needs a Context.
 */
private fun createEventsAlarmReceiverViewModel(scope: Scope, params: ParametersHolder): EventsAlarmReceiverViewModel =
    EventsAlarmReceiverViewModel(
        scope.get<GetEventsFromDateUseCase>(),
        scope.get<GetEventByIdUseCase>(),
        scope.androidContext()
    )

private fun createHomeViewModel(scope: Scope, params: ParametersHolder): HomeViewModel =
    HomeViewModel(scope.get<GetSelectedProvidersUseCase>())

/**
 * SharedPreferenceHelper must be resolvable from the graph just like the four template use cases.
 */
private fun createTemplateViewModel(scope: Scope, params: ParametersHolder): TemplateViewModel =
    TemplateViewModel(
        scope.get<GetTemplatesUseCase>(),
        scope.get<AddTemplateUseCase>(),
        scope.get<UpdateTemplateUseCase>(),
        scope.get<DeleteTemplateUseCase>(),
        scope.get<SharedPreferenceHelper>()
    )

/**
 * All three dependencies come from the scope; no caller parameters are read.
 */
private fun createAttachmentsViewModel(scope: Scope, params: ParametersHolder): AttachmentsViewModel =
    AttachmentsViewModel(
        scope.get<GetAttachmentsUseCase>(),
        scope.get<RenameAttachmentUseCase>(),
        scope.get<DeleteAttachmentUseCase>()
    )

/**
 * Has no arguments and is registered only so it follows the ViewModel lifecycle like the rest.
 */
private fun createSplashViewModel(scope: Scope, params: ParametersHolder): SplashViewModel =
    SplashViewModel()

/**
 * Unlike the other factories, this one reads parameters by position, so the caller must pass them
 * in this order. The indexed get casts without checking, so a swapped or missing value fails at
 * runtime when this factory runs, not at compile time.
 */
private fun createMainViewModel(scope: Scope, params: ParametersHolder): MainViewModel =
    MainViewModel(
        params[0],
        params[1],
        scope.get<ShouldAllowPersonalisedAdsUseCase>(),
        scope.get<IsUserInCMPCountry>(),
        scope.get<PrepareMainScreenForCmpState>()
    )

/**
 * Takes one caller parameter, matched by type, plus five use cases from the scope.
 */
private fun createEditModeViewModel(scope: Scope, params: ParametersHolder): EditModeViewModel =
    EditModeViewModel(
        params.get(),
        scope.get<GetSelectedProviderIndicesUseCase>(),
        scope.get<SetSelectedProviderIndicesUseCase>(),
        scope.get<IsFirstTimeEditUseCase>(),
        scope.get<SetFirstTimeEditCompletedUseCase>(),
        scope.get<SetEditModeShownUseCase>()
    )
