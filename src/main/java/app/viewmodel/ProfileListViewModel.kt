/*
 * Backs a profile list: it exposes the repository's profile flow as LiveData and forwards delete,
 * save, activate and lookup requests to the repository. Every write logs its action, then runs as
 * a coroutine in viewModelScope, so it is cancelled when the view model is cleared. Only
 * saveAndActivateProfile, and setActive when asked, post events to eventsLiveData, and only after
 * the repository call returns.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import app.data.model.ProfileDetails
import app.data.model.ProfilesData
import app.repository.ProfilesRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ProfileListViewModel(
    private val profilesRepository: ProfilesRepository,
) : ViewModel() {

    private var events = MutableLiveData<ProfileListViewItemDataEvent>()
    val eventsLiveData: LiveData<ProfileListViewItemDataEvent>
        get() = events

    /**
     * Snapshot of the latest emitted list, null until items is observed and the flow has emitted.
     */
    val profiles : List<ProfileDetails>?
        get() = items.value

    /**
     * asLiveData collects the flow only while items has active observers, so the value stops
     * updating when nothing observes it.
     */
    val items: LiveData<out List<ProfileDetails>> = profilesRepository.getProfileFlow().asLiveData()

    companion object {

        private fun createViewModel(application: CreationExtras): ProfileListViewModel {
            val application = application[AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication
            val repository = application.profilesRepository
            return ProfileListViewModel(
                profilesRepository = repository,
            )
        }

        // Builds the view model from the application's profiles repository
        val factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(ProfileListViewModel::class) {
                createViewModel(this)
            }
        }.build()
    }
    /**
     * Starts the deletion with async and drops the Deferred, so this returns before the deletion
     * finishes and the caller cannot await it.
     */
    fun deleteItemsById(markForDeleteIds: ArrayList<Int>) {
        Logger.log("ProfileListViewModel","deleteItemsById markForDeleteIds:$markForDeleteIds")
        viewModelScope.async {
            profilesRepository.deleteProfiles(markForDeleteIds)
        }
    }


    fun removeProfileById(profileId: Int) = viewModelScope.launch {
        Logger.log("ProfileListViewModel","removeProfileById $profileId")
        profilesRepository.deleteProfile(profileId)
    }
    /**
     * Suspends the caller instead of launching a coroutine, so the Boolean comes straight back
     * from the repository.
     */
    suspend fun loadProfileById(profileId: Int) : Boolean = profilesRepository.loadProfileRuns(profileId)

    fun saveProfile(profile: ProfilesData) = viewModelScope.launch{
        Logger.log("ProfileListViewModel","save ${profile.describe()}")
        profilesRepository.saveProfile(profile)
    }

    fun saveAndActivateProfile(profile: ProfilesData) = viewModelScope.launch{
        Logger.log("ProfileListViewModel","saveAndActivate ${profile.describe()}")
        profilesRepository.saveAndActivateProfile(profile)
        // Uses the rowId of the passed profile, not an id from the repository, and posts only
        // after saveAndActivateProfile returns.
        events.postValue(ProfileListViewItemDataEvent(ItemActivation.ITEM_SAVED_AND_ACTIVATE,profile.rowId))
    }

    fun setActive(profileId: Int, active: Boolean, postEvent: Boolean) = viewModelScope.launch {
        Logger.log("ProfileListViewModel","setActive $profileId $active")
        profilesRepository.setProfileActive(profileId, active)
        // With postEvent false, the flag changes without observers receiving ITEM_ACTIVATE.
        if(postEvent)
        events.postValue(ProfileListViewItemDataEvent(ItemActivation.ITEM_ACTIVATE,profileId))
    }

}
