/*
 * Holds the state of the add or edit reminder screen and turns user input into updates of one
 * reminder kept in a state flow, plus one-off map camera events. On creation it either loads an
 * existing reminder by id or centres the map on the device location. Text edits copy the reminder
 * at once. Location actions run on the IO dispatcher, resolve coordinates or an address through
 * use cases, then write the state and emit MoveMapCamera. Autocomplete and place search read a
 * maps key from Firebase Remote Config, while save and delete pass the current reminder to their
 * use cases.
 */
package info.myapp.allemailaccess.reminder.screens.add_reminder

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import info.myapp.allemailaccess.reminder.domain.usecases.AddReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.AutoCompleteUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.DeleteReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationAddressUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SearchPlacesUseCase
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderUiEvent.MoveMapCamera
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class AddReminderViewModel(
  reminderId: Int,
  isFromNotification: Boolean,
  private val addReminderUseCase: AddReminderUseCase,
  private val getReminderUseCase: GetReminderUseCase,
  private val deleteReminderUseCase: DeleteReminderUseCase,
  private val autoCompleteUseCase: AutoCompleteUseCase,
  private val searchPlacesUseCase: SearchPlacesUseCase,
  private val getLocationUseCase: GetLocationUseCase,
  private val getLocationAddressUseCase: GetLocationAddressUseCase
) : BaseViewModel() {

  /**
   * Every change replaces the whole AddReminderUiState with a copy, and because the reminder is
   * nested inside it, both levels are copied on each edit.
   */
  private val mUiState = MutableStateFlow(AddReminderUiState())
  /**
   * replay = 1 keeps the latest camera event, so a collector that starts after init has emitted
   * still receives the most recent position.
   */
  private val mUiEvent = MutableSharedFlow<AddReminderUiEvent>(replay = 1)
  /**
   * Holds the pending suggestion request so that each new call to autoComplete can cancel the one
   * before it.
   */
  private var autoCompleteJob: Job? = null

  init {
    // -1 marks a new reminder, and any other id is loaded from storage.
    if (reminderId != -1) {
      viewModelScope.launch(Dispatchers.IO) {
        // A reminder deleted since its notification leaves the screen with its defaults.
        val result = getReminderUseCase.invoke(reminderId) ?: return@launch
        withContext(Dispatchers.Main) {
          // canDelete is set to true only here, after an existing reminder has loaded. It keeps
          // its default value for a new reminder.
          mUiState.value = mUiState.value.copy(
            isFromNotification = isFromNotification,
            reminder = result,
            canDelete = true
          )
          // Only a reminder with a stored position moves the camera. The flags true, false match
          // those used for my-location and search results.
          result.latLng?.let { latLng ->
            mUiEvent.emit(MoveMapCamera(latLng, true, false))
          }
        }
      }
    } else {
      viewModelScope.launch(Dispatchers.IO) {
        // With no known device location, no camera event is sent and the map keeps its own start
        // position.
        val location = getLocationUseCase.invoke() ?: return@launch
        withContext(Dispatchers.Main) { mUiEvent.emit(MoveMapCamera(location, true, false)) }
      }
    }
  }

  val uiState: Flow<AddReminderUiState>
    get() = mUiState
  val uiEvent: Flow<AddReminderUiEvent>
    get() = mUiEvent

  fun onContentChanged(content: String) {
    mUiState.value =
      mUiState.value.copy(reminder = mUiState.value.reminder.copy(content = content))
  }

  fun onEmailProviderSelected(emailName: String?, emailUrl: String?) {
    mUiState.value =
      mUiState.value.copy(
        reminder = mUiState.value.reminder.copy(emailTitle = emailName, emailUrl = emailUrl)
      )
  }

  fun onSubjectChanged(subject: String) {
    mUiState.value =
      mUiState.value.copy(reminder = mUiState.value.reminder.copy(title = subject))
  }

  fun onMyLocationClicked() = viewModelScope.launch(Dispatchers.IO) {
    val location = getLocationUseCase.invoke() ?: return@launch
    // A null address still stores the coordinates but leaves the location title empty.
    val locationAddress = getLocationAddressUseCase.invoke(location)

    withContext(Dispatchers.Main) {
      mUiState.value =
        mUiState.value.copy(
          reminder =
          mUiState.value.reminder.copy(
            locationTitle = locationAddress ?: "",
            latitude = location.latitude,
            longitude = location.longitude
          )
        )

      mUiEvent.emit(MoveMapCamera(location, true, false))
    }
  }

  /**
   * Unlike onMyLocationClicked, this writes the state and emits the event while still on the IO
   * dispatcher.
   */
  fun onLocationSelected(latLng: LatLng) = viewModelScope.launch(Dispatchers.IO) {
    val locationAddress = getLocationAddressUseCase.invoke(latLng)

    withContext(Dispatchers.IO) {
      mUiState.value =
        mUiState.value.copy(
          reminder =
          mUiState.value.reminder.copy(
            locationTitle = locationAddress ?: "",
            latitude = latLng.latitude,
            longitude = latLng.longitude
          )
        )

      // This is the only call that passes the flags as false, true; every other camera event here
      // uses true, false.
      mUiEvent.emit(MoveMapCamera(latLng, false, true))
    }
  }

  /**
   * Logs the error and then throws it again. In the code shown, only deleteReminder installs this
   * handler.
   */
  override val coroutineExceptionHandler =
    CoroutineExceptionHandler { _, throwable ->
      Log.d(TAG, " Coroutines Exception: " + throwable)
      throw throwable
    }

  fun autoComplete(searchKey: String, latitude: String, longitude: String) {
    // Cancelling during the delay drops the earlier search. For example, typing "caf" and then
    // "cafe" within one second sends only "cafe".
    autoCompleteJob?.cancel()
    autoCompleteJob = viewModelScope.launch(Dispatchers.IO) {
      // Debounce typing before asking for suggestions
      delay(1000)

      try {
        val result = autoCompleteUseCase.invoke(
          searchKey = searchKey,
          location = "$latitude,$longitude",
          apiKey = FirebaseRemoteConfig.getInstance().getString(MAPS_KEY)
        )

        withContext(Dispatchers.Main) {
          // The location title follows the typed key. Suggestions become null when the result or
          // its predictions are null, and any prediction without a description is dropped.
          mUiState.value =
            mUiState.value.copy(
              reminder = mUiState.value.reminder.copy(locationTitle = searchKey),
              autoSuggestions = result?.predictions?.mapNotNull { it.description }
            )
        }
      } catch (e: Exception) {
        // A failed request is only printed, and the state stays as it was.
        e.printStackTrace()
      }
    }
  }

  fun searchPlace(searchKey: String, latLng: LatLng) = viewModelScope.launch(Dispatchers.IO) {
    try {
      // Only the first candidate's coordinates are used, and a null at any step returns without
      // touching the state.
      val result = searchPlacesUseCase.invoke(
        point = "${latLng.latitude},${latLng.longitude}",
        searchKey = searchKey,
        apiKey = FirebaseRemoteConfig.getInstance().getString(MAPS_KEY)
      )
        ?.candidates
        ?.firstOrNull()
        ?.geometry
        ?.location ?: return@launch

      withContext(Dispatchers.Main) {
        result.let {
          mUiState.value =
            mUiState.value.copy(
              reminder =
              mUiState.value.reminder.copy(
                locationTitle = searchKey,
                latitude = it.lat,
                longitude = it.lng
              ),
              autoSuggestions = null
            )

          mUiEvent.emit(MoveMapCamera(LatLng(it.lat, it.lng), true, false))
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun saveReminder() = viewModelScope.launch(Dispatchers.IO) {
    // Saves the reminder as it stands when the coroutine runs. canSave() is not checked here.
    addReminderUseCase.invoke(mUiState.value.reminder)
  }

  fun deleteReminder() = viewModelScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
    deleteReminderUseCase.invoke(mUiState.value.reminder)
  }

  /**
   * Reads the flag from the current state snapshot, where AddReminderUiState works out its value.
   */
  fun canSave() = mUiState.value.canSave

  companion object {
    internal val TAG = AddReminderViewModel::class.simpleName
    private const val MAPS_KEY = "maps_api_key"
  }
}
