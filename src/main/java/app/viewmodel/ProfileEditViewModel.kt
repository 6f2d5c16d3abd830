/*
 * Loads and saves one profile through the repository and reports finished saves to observers as
 * events. Loading is a direct call on the caller's thread. Saving runs in viewModelScope and posts
 * ITEM_SAVED with the id the repository returns. The companion factory takes the repository from
 * the application object found in the creation extras.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.data.model.ProfilesData
import app.repository.ProfilesRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.launch

class ProfileEditViewModel(
    private val profilesRepository: ProfilesRepository,
) : ViewModel() {

    /**
     * Written with postValue from coroutines, so observers get events on the main thread, and
     * rapid posts may collapse into the last one.
     */
    private var events = MutableLiveData<ProfileViewItemDataEvent>()
    val eventsLiveData: LiveData<ProfileViewItemDataEvent>
        get() = events


    companion object {

        private fun createViewModel(application: CreationExtras): ProfileEditViewModel {
            // The cast throws ClassCastException if the running application is not a
            // CallsAutoresponderApplication.
            val application = application[AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication
            val repository = application.profilesRepository
            return ProfileEditViewModel(
                profilesRepository = repository,
            )
        }

        // Builds the view model from the application's profiles repository
        val factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(ProfileEditViewModel::class) {
                createViewModel(this)
            }
        }.build()
    }
    fun loadProfile(profileId: Int) : ProfilesData? =
        profilesRepository.getProfile(profileId)

    fun saveProfile(profile: ProfilesData) = viewModelScope.launch{
       val profileId = profilesRepository.saveProfile(profile)
        // Posted only after saveProfile returns, so observers never see ITEM_SAVED before the row
        // is written.
        events.postValue(ProfileViewItemDataEvent(ItemSaveEvent.ITEM_SAVED,profileId))
    }

}
